/*
 * Bridges a form page shown in a WebView to the app: page script calls the @JavascriptInterface
 * methods, which act through Global state and Global.Controller(). A form is left through
 * ExitWithoutSave or Submit, and both clear Global.FormEntryIsShow. ExitWithoutSave closes the
 * entry task and shows the screen saver in kiosk mode, or returns to the form list otherwise.
 * Submit does the same navigation after a delay. Before that, Submit stores the answer files, then
 * the answer, and then starts sending all data.
 */
package Utility;

import Controller.Global;

import Model.View.FormViewModel;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;

import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class JavaScriptInterface {
    Context mContext;

    /**
     * Instantiate the interface and set the context
     */
    public JavaScriptInterface(Context c) {
        mContext = c;
    }



    @JavascriptInterface
    public void ExitWithoutSave() {
        Global.FormEntryIsShow = false;
        Global.Controller().ClearAnswerFile();

        if(Global.KioskMode)
        {
            Global.Controller().entryActivity.finishAndRemoveTask();
            Global.Controller().ShowScreenSaverNow();
        }
        else
        {
            Global.Controller().BackToFormList();
        }
    }

    @JavascriptInterface
    public boolean Submit(String AnswerContent, String EntryGUID)
    {
        Global.FormEntryIsShow = false;
        Global.Controller().SaveAnswerFilesListToDB();
        Global.Controller().SaveAnswerToDB(AnswerContent, EntryGUID);
        Global.Controller().SendAllDataToserver(false);

        // Kiosk mode waits 2000 ms before navigating, other modes 500 ms.
        int waitTime = 2000;
        if(!Global.KioskMode)
            waitTime =500;

        // shutdown() below does not cancel this delayed task, which still runs once; only new
        // submissions to this executor are refused.
        ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
        TimerTask tsk = new TimerTask()
        {
            @Override
            public void run() {
                // In kiosk mode nothing happens while Global.WinnerIsShow is true, leaving the
                // winner screen up.
                if(Global.KioskMode && !Global.WinnerIsShow)
                {

                    Global.Controller().entryActivity.finishAndRemoveTask();
                    Global.Controller().ShowScreenSaverNow();
                }
                else
                if(!Global.KioskMode)
                {
                    Global.Controller().BackToFormList();
                }
            }
        };
        executor.schedule(tsk,waitTime, TimeUnit.MILLISECONDS);
        executor.shutdown();

        return  true;
    }

    @JavascriptInterface
    public String GetThanksMessage() {
        // The first active form whose FormId equals Global.CurrentFormId wins; no match gives an
        // empty string.
        for(FormViewModel fvm : Global.ActiveUserFormList)
        {
            if(fvm.FormId.equals(Global.CurrentFormId))
                return fvm.ThanksMessage;
        }
        return "";
    }
    @JavascriptInterface
    public String ScreenSaverIntrupt() {

        Global.Controller().ScreenSaverInterupt();

        return "";
    }

    @JavascriptInterface
    public String SaveFile(String AnswerFileBase64, int FormFieldId, String EntryGUID)
    {
        return Global.Controller().SaveFormBlobFileToSD(AnswerFileBase64, FormFieldId, EntryGUID);
    }

    @JavascriptInterface
    public boolean AccesstoUploadFile()
    {
        return Global.ServerFilesSize;
    }

    @JavascriptInterface
    public String GetGUID()
    {
        return UUID.randomUUID().toString();
    }

    @JavascriptInterface
    public void HideKeyboard()
    {
        View view = Global.Controller().entryActivity.getCurrentFocus();
        // With no focused view there is no window token, so the keyboard is left as it is.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)Global.Controller().entryActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

}
