package ca.omidgroupco.epollv4kiosk.androidkiosk;

import Controller.Global;

import Utility.JavaScriptInterface;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import ca.omidgroupco.epollv4kiosk.R;

/**
 * Shows the saved page of the current form; the page answers through the "Android" interface.
 */
public class EntryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entry);
        Global.Controller().entryActivity = this;
        Global.StartEntryTime = System.currentTimeMillis();

        WebView webView = findViewById(R.id.webView);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        webView.addJavascriptInterface(new JavaScriptInterface(this), "Android");
        webView.loadUrl("file://" + Global.HTMLFilePath() + Global.CurrentFormId + ".html");
    }
}
