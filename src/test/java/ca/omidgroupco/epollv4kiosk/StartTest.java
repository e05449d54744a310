/*
 * Starts the app through startApp, which returns the LoginActivity, and checks what the launch and
 * the login screen do. The first test reads the first-run state: a Sugar application, the default
 * settings row, the start path under the files directory, the app version, the task id, a loaded
 * font and no activity started. The second test drives the login button with a wrong and then a
 * right password. It then starts the app again to see the stored login fill the password field and
 * open the form list unaided. The third test reads the Controller's private timer3sec field around
 * the stop and start calls.
 */
package ca.omidgroupco.epollv4kiosk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import Controller.Controller;
import Controller.Global;
import Model.DB.Appsetting;

import android.widget.EditText;

import ca.omidgroupco.epollv4kiosk.androidkiosk.FormListActivity;
import ca.omidgroupco.epollv4kiosk.androidkiosk.LoginActivity;

import com.orm.SugarApp;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Jobs 1, 2 and 14 through the launcher: the start, the login button and the kiosk timer. */
public class StartTest extends AppTestBase {

    @Test
    public void theStartSetsPathsVersionAndTheFirstRunSettingsRow() {
        LoginActivity login = startApp();

        assertTrue(RuntimeEnvironment.getApplication() instanceof SugarApp);
        Appsetting row = Global.Controller().GetAppSettingData();
        assertEquals("setting", row.Username);
        assertEquals(Global.ReciveTimerIntervalDefault, row.Recivetimerinterval);
        assertEquals(login.getFilesDir().getAbsolutePath(), Global.ApplicationStartPath());
        assertEquals("1.0", Global.AppVersion);
        assertEquals(login.getTaskId(), Global.TaskId);
        assertNotNull(Global.FontYekanBold);
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void theLoginButtonOpensTheFormListAndTheNextStartLogsInByItself() throws Exception {
        LoginActivity login = startApp();
        ((EditText) login.findViewById(R.id.txtUserName)).setText(USER);
        ((EditText) login.findViewById(R.id.txtPassword)).setText("wrong");
        // A wrong password leaves the login screen in place: after idle, no activity has been
        // started.
        login.findViewById(R.id.btnLogin).performClick();
        idle();
        assertNull(shadowOf(login).getNextStartedActivity());

        ((EditText) login.findViewById(R.id.txtPassword)).setText(PASSWORD);
        // With the right password, the same click opens the form list.
        login.findViewById(R.id.btnLogin).performClick();
        stopTimers();
        next(login, FormListActivity.class);

        // A second start uses the login saved by the first: it fills the password field and opens
        // the form list without a click.
        LoginActivity restarted = startApp();
        stopTimers();
        assertEquals(PASSWORD, ((EditText) restarted.findViewById(R.id.txtPassword)).getText().toString());
        next(restarted, FormListActivity.class);
    }

    @Test
    public void theBringToFrontTimerStopsAndStartsAgain() throws Exception {
        startApp();
        // timer3sec is private, so it is read by reflection. It is set after the start, null after
        // StopBringToFrontTimer, and set again by StartBringToFrontTimer.
        Field timer = Controller.class.getDeclaredField("timer3sec");
        timer.setAccessible(true);
        assertNotNull(timer.get(Global.Controller()));

        Global.Controller().StopBringToFrontTimer();
        assertNull(timer.get(Global.Controller()));
        Global.Controller().StartBringToFrontTimer();
        assertNotNull(timer.get(Global.Controller()));
    }
}
