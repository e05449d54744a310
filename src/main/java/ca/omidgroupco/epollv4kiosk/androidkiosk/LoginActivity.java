package ca.omidgroupco.epollv4kiosk.androidkiosk;

import Controller.Global;

import Model.DB.Appsetting;
import Model.Enum.FormType;
import Model.Enum.LayoutSize;
import Model.Enum.UserStatus;

import Utility.GPSTracker;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import ca.omidgroupco.epollv4kiosk.R;

/**
 * The launcher: sets the app's paths and versions, loads the settings row and logs in.
 */
public class LoginActivity extends Activity {
    private EditText txtUserName;
    private EditText txtPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        Global.Controller().loginActivity = this;

        Global.SetApplicationStartPath(getFilesDir().getAbsolutePath());
        try {
            Global.AppVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Global.AndroidVersion = Build.VERSION.RELEASE;
        // SCREENLAYOUT_SIZE_SMALL to _XLARGE are 1 to 4; an undefined size keeps the default.
        int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        if (screenSize > 0)
            Global.DisplayLayoutSize = LayoutSize.values()[screenSize - 1];
        GPSTracker.getInstance(this);
        Global.FontYekanBold = Typeface.createFromAsset(getAssets(), "fonts/YekanBold.ttf");

        Appsetting appSetting = Global.Controller().LoadAppSettingData();
        if (Global.KioskMode) {
            Global.TaskId = getTaskId();
            try {
                Global.Controller().HideActionBar();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            Global.Controller().StartBringToFrontTimer();
        }

        txtUserName = findViewById(R.id.txtUserName);
        txtPassword = findViewById(R.id.txtPassword);
        txtUserName.setText(Global.UserName);
        txtPassword.setText(Global.Password);
        Button btnLogin = findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Login(txtUserName.getText().toString(), txtPassword.getText().toString());
            }
        });

        // The first-run row holds the user "setting"; ResetUserNamePassword leaves it empty.
        if (Global.AutoLogin && !appSetting.Username.equals("setting") && !appSetting.Username.equals(""))
            Login(appSetting.Username, appSetting.Password);
    }

    private void Login(String userName, String password) {
        new LoginTask().execute(userName, password);
    }

    private class LoginTask extends AsyncTask<String, Void, UserStatus> {
        @Override
        protected UserStatus doInBackground(String... credentials) {
            return Global.Controller().CheckUser(credentials[0], credentials[1], true);
        }

        @Override
        protected void onPostExecute(UserStatus userStatus) {
            if (userStatus != UserStatus.NotValid)
                Global.Controller().ActivityShow(FormType.FormList, LoginActivity.this);
        }
    }
}
