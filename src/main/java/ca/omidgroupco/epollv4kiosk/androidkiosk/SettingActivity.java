package ca.omidgroupco.epollv4kiosk.androidkiosk;

import Controller.Global;

import Model.Enum.EntryValidationStatus;
import Model.Enum.FormType;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import ca.omidgroupco.epollv4kiosk.R;

/**
 * Zoom, sync, answer counts and the ways to clear the app's data or leave it.
 */
public class SettingActivity extends Activity {
    private TextView txtPendingAnswers;
    private TextView txtRejectedAnswers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        Global.Controller().settingActivity = this;

        txtPendingAnswers = findViewById(R.id.txtPendingAnswers);
        txtRejectedAnswers = findViewById(R.id.txtRejectedAnswers);
        ShowAnswerCounts();

        Spinner spnZoom = findViewById(R.id.spnZoom);
        ArrayAdapter<CharSequence> zoomLevels = ArrayAdapter.createFromResource(this, R.array.zoom_levels, android.R.layout.simple_spinner_item);
        zoomLevels.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnZoom.setAdapter(zoomLevels);
        spnZoom.setSelection(Global.Zoom);
        spnZoom.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position != Global.Zoom)
                    Global.Controller().SaveZoomToAppsetting(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        findViewById(R.id.btnSyncNow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Global.Controller().SendAllDataToserver(true);
                ShowAnswerCounts();
            }
        });
        findViewById(R.id.btnRemoveAnswers).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Global.Controller().RemoveAllAnswers();
                ShowAnswerCounts();
            }
        });
        findViewById(R.id.btnForgetLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Global.Controller().ResetUserNamePassword();
                Global.Controller().ActivityShow(FormType.Login, SettingActivity.this);
            }
        });
        findViewById(R.id.btnRemoveAllData).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Global.Controller().RemoveAllAppData();
                Global.Controller().ActivityShow(FormType.Login, SettingActivity.this);
            }
        });
        findViewById(R.id.btnExit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Global.Controller().ApplicationExit();
            }
        });
        findViewById(R.id.btnShowActionBar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Global.Controller().ShowActionBar();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    private void ShowAnswerCounts() {
        txtPendingAnswers.setText(getString(R.string.pending_answers, Global.Controller().GetAnswerSize(EntryValidationStatus.None, true)));
        txtRejectedAnswers.setText(getString(R.string.rejected_answers, Global.Controller().GetAnswerSize(EntryValidationStatus.None, false)));
    }
}
