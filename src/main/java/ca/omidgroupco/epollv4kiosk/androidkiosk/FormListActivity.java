package ca.omidgroupco.epollv4kiosk.androidkiosk;

import Controller.Global;

import Model.Enum.FormType;
import Model.View.FormViewModel;

import Utility.LazyAdapter;

import WebAPIService.WebApiComunication;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import ca.omidgroupco.epollv4kiosk.R;

import com.google.common.io.Files;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The active forms of the user, one row each, with the online status and a way to the settings.
 */
public class FormListActivity extends Activity {
    private ListView lstForms;
    private TextView txtOnlineStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_form_list);
        Global.Controller().formListActivity = this;

        lstForms = findViewById(R.id.lstForms);
        txtOnlineStatus = findViewById(R.id.txtOnlineStatus);
        lstForms.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Global.Controller().ShowEntryPage(Global.ActiveUserFormList.get(position).FormId);
            }
        });
        findViewById(R.id.btnSetting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Global.Controller().ActivityShow(FormType.Setting, FormListActivity.this);
            }
        });
        refreshFormList();
        updateOfflineOnlineStatus();
    }

    public void refreshFormList() {
        ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
        if (Global.ActiveUserFormList != null) {
            for (FormViewModel form : Global.ActiveUserFormList) {
                HashMap<String, String> row = new HashMap<String, String>();
                row.put("FormName", form.FormName);
                row.put("EntryCount", String.valueOf(form.EntryCount));
                row.put("SendCount", String.valueOf(form.SendCount));
                row.put("Version", String.valueOf(form.Version));
                row.put("Quotaversion", String.valueOf(form.Quotaversion));
                rows.add(row);
            }
        }
        lstForms.setAdapter(new LazyAdapter(this, rows));
    }

    public void updateOfflineOnlineStatus() {
        txtOnlineStatus.setText(Boolean.TRUE.equals(Global.IsOnline) ? R.string.online : R.string.offline);
    }

    public void DownloadNewApp(String version) {
        new DownloadAppTask().execute(version);
    }

    /**
     * Saves the new version's package under the start path and hands it to the installer. A failed
     * fetch clears DownloadingApp, so a later pass tries again.
     */
    private class DownloadAppTask extends AsyncTask<String, Void, File> {
        @Override
        protected File doInBackground(String... version) {
            try {
                byte[] apk = WebApiComunication.GetStreamAsync(Global.WebApiGetSpecialFilesAddress() + version[0] + ".apk", Global.BearerToken);
                if (apk == null)
                    return null;
                File file = new File(Global.ApplicationStartPath(), version[0] + ".apk");
                Files.write(apk, file);
                return file;
            } catch (Exception ex) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(File file) {
            if (file == null) {
                Global.DownloadingApp = false;
                return;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }
}
