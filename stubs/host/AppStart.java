// The app's start in its host. Android is Robolectric here and the survey server is the stand-in in
// stubs/surveyserver, so this plays the device: it starts the stand-in over stubs/data on a free
// 127.0.0.1 port, launches LoginActivity, logs in with -Dapp.user and -Dapp.password (by default
// stubs/data's user), builds the form list that the app then starts, waits for the first sync pass,
// prints what the screens show and stops. The README's start command runs it; the tests don't.
package host;

import static org.robolectric.Shadows.shadowOf;

import Controller.Controller;
import Controller.Global;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import ca.omidgroupco.epollv4kiosk.R;
import ca.omidgroupco.epollv4kiosk.androidkiosk.FormListActivity;
import ca.omidgroupco.epollv4kiosk.androidkiosk.LoginActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import surveyserver.SurveyServer;

@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void run() throws Exception {
        SurveyServer server = SurveyServer.start(new File("stubs/data"));
        Global.ServerBaseAddressDefault = server.baseAddress();
        // The login's AsyncTask runs at once, so its result is there when the click returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        try {
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            ((EditText) login.findViewById(R.id.txtUserName)).setText(System.getProperty("app.user", "kiosk"));
            ((EditText) login.findViewById(R.id.txtPassword)).setText(System.getProperty("app.password", "kiosk123"));
            login.findViewById(R.id.btnLogin).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Intent formListIntent = shadowOf(login).getNextStartedActivity();
            if (formListIntent == null) {
                System.out.println("Login screen: the login failed");
            } else {
                FormListActivity formList = Robolectric.buildActivity(FormListActivity.class, formListIntent).setup().get();
                WaitForFirstSyncPass();
                PrintFormList(formList);
            }
            PrintMessages();
        } finally {
            StopTimers();
            server.stop();
        }
    }

    /**
     * The timer's first pass may start before the form list exists; the pass that this list sees
     * is the one after it.
     */
    private static void WaitForFirstSyncPass() throws Exception {
        Field islockField = Controller.class.getDeclaredField("islock");
        islockField.setAccessible(true);
        AtomicBoolean islock = (AtomicBoolean) islockField.get(Global.Controller());
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end && islock.get())
            Thread.sleep(100);
        Global.FormListMustBeUpdate = false;
        while (System.currentTimeMillis() < end
                && (!Global.FormListMustBeUpdate || islock.get()))
            Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void PrintFormList(FormListActivity formList) {
        System.out.println("Form list: " + ((TextView) formList.findViewById(R.id.txtOnlineStatus)).getText());
        ListView list = formList.findViewById(R.id.lstForms);
        System.out.println("Form list: " + list.getAdapter().getCount() + " active form(s)");
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, new FrameLayout(formList));
            System.out.println("  " + Text(row, R.id.formName) + " | " + Text(row, R.id.countOfVoteText) + " " + Text(row, R.id.countOfvote)
                    + " | " + Text(row, R.id.countOfSendText) + " " + Text(row, R.id.countOfSend)
                    + " | " + Text(row, R.id.formVersionText) + " " + Text(row, R.id.formVersion));
        }
    }

    private static String Text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void PrintMessages() throws Exception {
        Field text = ShadowToast.class.getDeclaredField("text");
        text.setAccessible(true);
        for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts())
            System.out.println("Message: " + String.valueOf(text.get(Shadow.extract(toast))).replace("\n", " "));
    }

    private static void StopTimers() throws Exception {
        Global.Controller().DissableTimers();
        Global.Controller().StopBringToFrontTimer();
        Field timer2sec = Controller.class.getDeclaredField("timer2sec");
        timer2sec.setAccessible(true);
        if (timer2sec.get(Global.Controller()) != null)
            ((Timer) timer2sec.get(Global.Controller())).cancel();
    }
}
