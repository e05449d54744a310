/*
 * Feeds a ListView with one row per form from a list of string maps. Each row fills the list_rows
 * layout with the form name, entry count, version and the count still to send, all in
 * Global.FontYekanBold. Rows are reused through convertView, and each map must hold numeric
 * EntryCount and SendCount strings.
 */
package Utility;

import Controller.Global;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import ca.omidgroupco.epollv4kiosk.R;

import java.util.ArrayList;
import java.util.HashMap;

public class LazyAdapter extends BaseAdapter {

    private Activity activity;
    /**
     * One map per row, keyed FormName, EntryCount, SendCount, Version and Quotaversion.
     */
    private ArrayList<HashMap<String, String>> data;
    private static LayoutInflater inflater=null;

    public LazyAdapter(Activity a, ArrayList<HashMap<String, String>> d) {
        activity = a;
        data=d;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return data.size();
    }

    /**
     * Returns the position itself, not the row map.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi=convertView;
        // A recycled row already has the layout, so only a fresh row is inflated.
        if(convertView == null)
            vi = inflater.inflate(R.layout.list_rows, null);

        TextView formName = vi.findViewById(R.id.formName);
        TextView entryCount = vi.findViewById(R.id.countOfvote);
        TextView sendCount = vi.findViewById(R.id.countOfSend);
        TextView countOfvoteText = vi.findViewById(R.id.countOfVoteText);
        TextView countOfSendText = vi.findViewById(R.id.countOfSendText);
        TextView txtFormVersionText = vi.findViewById(R.id.formVersionText);
        TextView txtFormVersion = vi.findViewById(R.id.formVersion);

        HashMap<String, String> row = data.get(position);
        formName.setTypeface(Global.FontYekanBold);

        entryCount.setTypeface(Global.FontYekanBold);
        sendCount.setTypeface(Global.FontYekanBold);
        countOfvoteText.setTypeface(Global.FontYekanBold);
        countOfSendText.setTypeface(Global.FontYekanBold);
        txtFormVersionText.setTypeface(Global.FontYekanBold);
        txtFormVersion.setTypeface(Global.FontYekanBold);

        // Setting all values in listview
        formName.setText(row.get("FormName"));
        entryCount.setText(row.get("EntryCount"));
        // Version and quota version are joined with a dot, e.g. Version 3 and Quotaversion 7 show
        // as 3.7.
        txtFormVersion.setText(row.get("Version") + "."+ row.get("Quotaversion"));
        // The count still to send is entries minus sent, e.g. 10 - 4 = 6; a missing or non-numeric
        // value throws NumberFormatException.
        int ReadySendCount = Integer.parseInt(row.get("EntryCount")) - Integer.parseInt(row.get("SendCount"));
        sendCount.setText(String.valueOf(ReadySendCount));
        return vi;
    }
}
