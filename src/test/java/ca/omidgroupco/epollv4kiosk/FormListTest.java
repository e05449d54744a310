/*
 * Drives FormListActivity under Robolectric. The first test fills the active form list and renders
 * the first row through the list adapter. It checks that row's cells and the online status, then
 * clicks the row with and without a licence. The second test places a package file in the server's
 * data folder and asks the activity to download that version. It inspects the install intent that
 * starts, then requests a version with no file and checks that the download flag is cleared. Both
 * tests set Global's static fields directly before acting.
 */
package ca.omidgroupco.epollv4kiosk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import Controller.Global;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import ca.omidgroupco.epollv4kiosk.androidkiosk.EntryActivity;
import ca.omidgroupco.epollv4kiosk.androidkiosk.FormListActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Job 5: the form list's rows, status and taps, and the new app version's download. */
public class FormListTest extends AppTestBase {

    @Test
    public void rowsShowTheActiveFormsAndATapNeedsTheLicence() throws Exception {
        FormListActivity formList = formListWithForms();
        // The first row's counts are set and the list is refreshed, so the row built below
        // reflects them. With 5 entries and 3 sends, its send cell is expected to read 2.
        Global.ActiveUserFormList.get(0).EntryCount = 5;
        Global.ActiveUserFormList.get(0).SendCount = 3;
        formList.refreshFormList();

        ListView list = formList.findViewById(R.id.lstForms);
        assertEquals(2, list.getAdapter().getCount());
        // getView gets a FrameLayout parent so the row is inflated as the list would inflate it,
        // without being attached to anything.
        View row = list.getAdapter().getView(0, null, new FrameLayout(formList));
        assertEquals("نظرسنجی رضایت مشتریان", ((TextView) row.findViewById(R.id.formName)).getText().toString());
        assertEquals("2", ((TextView) row.findViewById(R.id.countOfSend)).getText().toString());
        assertEquals("2.1", ((TextView) row.findViewById(R.id.formVersion)).getText().toString());
        assertEquals(formList.getString(R.string.online), ((TextView) formList.findViewById(R.id.txtOnlineStatus)).getText().toString());

        Global.HaveLicense = false;
        // Without a licence the click shows the no-licence toast and starts nothing. With a
        // licence, the same click below opens EntryActivity and makes form 35 current.
        list.performItemClick(row, 0, 0);
        assertEquals("عدم وجود مجوز، امکان پاسخ گویی وجود ندارد", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(formList).getNextStartedActivity());

        Global.HaveLicense = true;
        list.performItemClick(row, 0, 0);
        next(formList, EntryActivity.class);
        assertEquals(Long.valueOf(35), Global.CurrentFormId);
    }

    @Test
    public void aNewAppVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
        FormListActivity formList = loginToFormList();
        byte[] apk = {80, 75, 3, 4};
        // The file goes into the special folder of the server's data directory, which the server's
        // special-file route serves. Its bytes are only compared, never installed, so they need
        // not form a real package.
        Files.write(new File(dataDir, "special/2.0.apk").toPath(), apk);

        formList.DownloadNewApp("2.0");
        idle();

        Intent install = shadowOf(formList).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));

        // The flag is set to true first, so the assertion shows that a failed download of a
        // version the server has no file for clears it.
        Global.DownloadingApp = true;
        formList.DownloadNewApp("9.9");
        idle();
        assertFalse(Global.DownloadingApp);
    }
}
