/*
 * Opens SettingActivity from the form list through its settings button and drives four of its
 * actions. Each test assigns the formList field before calling openSettings, which clicks that
 * button and expects the settings activity to be the activity started. The tests then check what
 * each action leaves behind: the stored zoom and the rewritten form page, the answer rows and
 * their counters, the cleared stored user name with a login screen waiting for input, and the
 * emptied tables and deleted forms folder.
 */
package ca.omidgroupco.epollv4kiosk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import Controller.Global;
import Model.DB.Answer;
import Model.DB.Form;
import Model.DB.User;
import Model.DB.Userform;
import Model.Enum.EntryValidationStatus;

import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import ca.omidgroupco.epollv4kiosk.androidkiosk.FormListActivity;
import ca.omidgroupco.epollv4kiosk.androidkiosk.LoginActivity;
import ca.omidgroupco.epollv4kiosk.androidkiosk.SettingActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Job 13: the settings screen. */
public class SettingTest extends AppTestBase {
    /**
     * Set by each test before openSettings, which reads it.
     */
    private FormListActivity formList;

    private SettingActivity openSettings() {
        formList.findViewById(R.id.btnSetting).performClick();
        return next(formList, SettingActivity.class);
    }

    @Test
    public void aZoomLevelIsSavedAndRewritesTheSavedPages() throws Exception {
        formList = formListWithForms();
        SettingActivity setting = openSettings();
        Spinner zoom = setting.findViewById(R.id.spnZoom);

        // Two selections are made, each followed by idle so that the spinner's listener runs. The
        // stored value must follow the last one, 6.
        zoom.setSelection(4);
        idle();
        zoom.setSelection(6);
        idle();

        // The spinner position is stored as it is. Position 6 rewrites form 35's saved page with
        // an initial scale of 1.3, a maximum of 3.0 and user scaling allowed.
        assertEquals(6, Global.Controller().GetAppSettingData().Zoom);
        String page = new String(Files.readAllBytes(new File(Global.HTMLFilePath(), "35.html").toPath()), StandardCharsets.UTF_8);
        assertTrue(page.contains("initial-scale=1.3, maximum-scale=3.0, user-scalable=yes"));
    }

    @Test
    public void syncNowQueuesRejectedAnswersAgain() throws Exception {
        formList = loginToFormList();
        // An answer for form 36 saved with the FormIsExpired status counts as rejected, so the
        // screen's rejected counter ends in 1.
        new Answer(Global.UserId, 36L, new Date(), 10L, "{}", "", "guid-1", EntryValidationStatus.FormIsExpired.getValue(), 0, 0).save();
        SettingActivity setting = openSettings();
        assertTrue(((TextView) setting.findViewById(R.id.txtRejectedAnswers)).getText().toString().endsWith("1"));

        // Sync now returns the rejected answer to the None status. That leaves one pending answer,
        // a pending counter ending in 1, and a toast naming the 3-second automatic sync.
        setting.findViewById(R.id.btnSyncNow).performClick();
        stopTimers();

        assertEquals(1, Global.Controller().GetAnswerSize(EntryValidationStatus.None, true));
        assertTrue(((TextView) setting.findViewById(R.id.txtPendingAnswers)).getText().toString().endsWith("1"));
        assertTrue(ShadowToast.showedToast("همگام سازی اطلاعات به طور خودکار در هر 3 ثانیه انجام می شود"));
    }

    @Test
    public void forgetTheLoginAndTheLoginScreenAsksAgain() throws Exception {
        formList = loginToFormList();
        SettingActivity setting = openSettings();

        // Forgetting the login blanks the stored user name. The login screen that opens shows an
        // empty name field and, unlike a start with a stored login, opens nothing by itself.
        setting.findViewById(R.id.btnForgetLogin).performClick();

        assertEquals("", Global.Controller().GetAppSettingData().Username);
        LoginActivity login = next(setting, LoginActivity.class);
        stopTimers();
        assertEquals("", ((EditText) login.findViewById(R.id.txtUserName)).getText().toString());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void removeAllDataEmptiesTheTablesAndTheFormsFolder() throws Exception {
        formList = formListWithForms();
        SettingActivity setting = openSettings();

        // Removing all data deletes the Form, Userform and User rows and the forms folder. It then
        // returns to the login screen with the settings user name back at the first-run value,
        // setting.
        setting.findViewById(R.id.btnRemoveAllData).performClick();

        assertEquals(0, Form.count(Form.class) + Userform.count(Userform.class) + User.count(User.class));
        assertFalse(new File(Global.HTMLFilePath()).exists());
        next(setting, LoginActivity.class);
        assertEquals("setting", Global.Controller().GetAppSettingData().Username);
    }
}
