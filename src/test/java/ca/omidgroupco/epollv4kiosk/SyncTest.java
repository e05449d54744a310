/*
 * Runs the Controller's server passes against the local survey server: TryToSendRecive,
 * DownloadAllHtmlForms, SendAnswersToServer and SendAllAnswerFilesToServer. Every test logs in
 * through loginToFormList first. The tests that download pages or send answers run a sync pass
 * before doing so. Expected values follow from the server's data folder and its code: the forms
 * and settings it lists, the licence status of 0 it reports, the 401 it gives for an unknown
 * token, and the verdict it returns for each posted answer. Only the timer test lets the
 * Controller's own timer run, and it sleeps to observe it.
 */
package ca.omidgroupco.epollv4kiosk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import Controller.Global;
import Model.DB.Answer;
import Model.DB.Answerfile;
import Model.DB.Appsetting;
import Model.DB.Form;
import Model.DB.Formfile;
import Model.DB.Userform;
import Model.Enum.EntryValidationStatus;
import Model.Enum.FileType;
import Model.Enum.LayoutSize;
import Model.Enum.UserStatus;

import Service.AnswerFileService;

import Utility.Utils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;

import org.junit.Test;

/** Jobs 3, 4, 7 and the upload of job 9: the Controller's server passes against the stand-in. */
public class SyncTest extends AppTestBase {

    @Test
    public void aSyncPassStoresFormsDropsUnlistedOnesAndAppliesDeviceSettings() throws Exception {
        loginToFormList();
        // Adds a link to form 99, which the server doesn't list, so the pass must drop it.
        new Userform(Global.UserId, 99L, 0, 0).save();
        File screenSaver = new File(Global.ScreenSaverImageAddress());
        screenSaver.getParentFile().mkdirs();
        // The local screen saver differs from the served one, so its hash won't match and the pass
        // must download it again.
        Files.write(screenSaver.toPath(), "old".getBytes());
        // Both flags start at the opposite of what the pass should leave.
        Global.ServerFilesSize = false;
        Global.HaveLicense = true;

        Global.Controller().TryToSendRecive();

        assertEquals("نظرسنجی رضایت مشتریان", Form.find(Form.class, "FORMID=?", "35").get(0).Formname);
        // Form 36's page is recorded as a Formfile named after the form id, with the HTMLForm
        // type.
        Formfile page = Formfile.find(Formfile.class, "FORMID=?", "36").get(0);
        assertEquals("36", page.Filename);
        assertEquals(FileType.HTMLForm.getValue(), page.Filetype);
        // The user keeps two links, one for each listed form, and the unlisted form 99 is gone.
        assertEquals(2, Userform.find(Userform.class, "USERID=?", Global.UserId).size());
        assertTrue(Userform.find(Userform.class, "FORMID=?", "99").isEmpty());

        Appsetting appsetting = Global.Controller().GetAppSettingData();
        // The 60000 ms receive interval and the screen saver time of 46 come from the server's
        // device settings and reach both the settings row and Global.
        assertEquals(60000, appsetting.Recivetimerinterval);
        assertEquals(60000, Global.ReciveTimerInterval);
        assertEquals(46, Global.ScreenSaverTime);
        byte[] served = Files.readAllBytes(new File(dataDir, "special/ScreenSaver.gif").toPath());
        assertArrayEquals(served, Files.readAllBytes(screenSaver.toPath()));
        assertTrue(new File(Global.WinnerMessageImageAddress()).exists());
        assertEquals(Boolean.TRUE, Global.ServerFilesSize);
        // The server's form list reply sets licensestatus to the constant 0, so the pass turns the
        // licence off both in Global and in the settings row.
        assertEquals(Boolean.FALSE, Global.HaveLicense);
        assertEquals(Boolean.FALSE, appsetting.Havelicense);
    }

    @Test
    public void aRejectedTokenMakesTheNextPassLogInAgain() throws Exception {
        loginToFormList();
        // The server answers 401 for a token it never issued. That pass drops the status to
        // ValidInDataBase, and the next pass logs in again and replaces the token.
        Global.BearerToken = "expired";

        Global.Controller().TryToSendRecive();
        assertEquals(UserStatus.ValidInDataBase, Global.UserStatus);

        Global.Controller().TryToSendRecive();
        assertEquals(UserStatus.ValidInServer, Global.UserStatus);
        assertFalse("expired".equals(Global.BearerToken));
    }

    @Test
    public void aZeroReceiveIntervalWaitsFiveSecondsBetweenPasses() throws Exception {
        loginToFormList();
        Global.Controller().TryToSendRecive();
        // With a zero interval, the timer is expected to wait five seconds between passes. Form 99
        // is saved 1.5 s after enabling and checked at 2.5 s, before the next pass at 5 s, so its
        // link must still be there.
        Global.ReciveTimerInterval = 0;

        Global.Controller().EnableTimers();
        Thread.sleep(1500);
        new Userform(Global.UserId, 99L, 0, 0).save();
        Thread.sleep(1000);

        assertEquals(1, Userform.find(Userform.class, "FORMID=?", "99").size());
    }

    @Test
    public void formPagesAreSavedRewrittenWithTheirImagesAndTheFormActivated() throws Exception {
        loginToFormList();
        Global.Controller().TryToSendRecive();
        // The licence is off after the pass, so no form is active yet. Turning the licence on and
        // choosing the Large layout before the download lets the forms become active and sets the
        // page scale.
        assertTrue(Global.ActiveUserFormList.isEmpty());
        Global.HaveLicense = true;
        Global.DisplayLayoutSize = LayoutSize.Large;

        Global.Controller().DownloadAllHtmlForms();

        // The saved page is rewritten: the stylesheet points into the app's assets, the image and
        // answer-image paths point at local folders, and the Large layout gives a fixed scale of
        // 1.9.
        String page = new String(Files.readAllBytes(new File(Global.HTMLFilePath(), "35.html").toPath()), StandardCharsets.UTF_8);
        assertTrue(page.contains("href=\"file:///android_asset/Content/css/epoll.css\""));
        assertTrue(page.contains("src=\"" + Global.ImageFilePath() + "logo35.png\""));
        assertTrue(page.contains("initial-scale=1.9, maximum-scale=1.9"));
        assertTrue(page.contains("value=\"" + Global.AnswerImageFilePath() + "\""));
        assertArrayEquals(Files.readAllBytes(new File(dataDir, "images/logo35.png").toPath()),
                Files.readAllBytes(new File(Global.ImageFilePath(), "logo35.png").toPath()));
        assertTrue(Form.find(Form.class, "FORMID=?", "35").get(0).Downloadedallfile);
        assertEquals(2, Global.ActiveUserFormList.size());
    }

    @Test
    public void answersAreSentAndTheVerdictsApplied() throws Exception {
        loginToFormList();
        Global.Controller().TryToSendRecive();
        Global.HaveLicense = true;
        Global.Controller().DownloadAllHtmlForms();
        // Four answers cover four verdicts: a new answer for form 35, a second answer with the
        // same unique id, one for form 36 (expected to come back expired), and one for form 77,
        // which the server doesn't have.
        Answer accepted = answer(35L, "guid-1");
        Answer duplicate = answer(35L, "guid-1");
        Answer expired = answer(36L, "guid-2");
        Answer ofRemovedForm = answer(77L, "guid-3");

        Global.Controller().SendAnswersToServer();

        // Both form-35 answers are removed locally, the accepted one and the one refused as a
        // duplicate, and form 35's send count becomes 2.
        assertTrue(Answer.find(Answer.class, "ID IN (?, ?)", accepted.getId().toString(), duplicate.getId().toString()).isEmpty());
        assertEquals(2, Global.Controller().GetAnswerSize(EntryValidationStatus.None, false));
        // The expired answer and the removed-form answer stay, each marked with the verdict the
        // server returned.
        assertEquals(EntryValidationStatus.FormIsExpired.getValue(), Answer.findById(Answer.class, expired.getId()).Status);
        assertEquals(EntryValidationStatus.FormDeleted.getValue(), Answer.findById(Answer.class, ofRemovedForm.getId()).Status);
        assertEquals(2, Userform.find(Userform.class, "FORMID=?", "35").get(0).Sendcount);
    }

    @Test
    public void queuedAnswerFilesAreUploadedAndRemoved() throws Exception {
        loginToFormList();
        File recorded = new File(temp.getRoot(), "entry-1.webm");
        // The content includes a zero byte and ends in CR LF, so the multipart parse must keep
        // binary bytes and strip only the delimiter's own line break.
        Files.write(recorded.toPath(), new byte[]{1, 2, 3, 0, 13, 10});
        Answerfile answerFile = new Answerfile(0L, recorded.getPath(), FileType.Sound.getValue(), false, 35L);
        answerFile.save();
        // CheckUploadingFiles returns false for form 35, which has a queued file, and true for
        // form 36, which has none.
        assertFalse(new AnswerFileService().CheckUploadingFiles(35L));
        assertTrue(new AnswerFileService().CheckUploadingFiles(36L));

        Global.Controller().SendAllAnswerFilesToServer();

        // After the upload, the server's uploads folder holds the same bytes, and the queue row
        // and the local recording are both gone.
        assertArrayEquals(new byte[]{1, 2, 3, 0, 13, 10}, Files.readAllBytes(new File(dataDir, "uploads/entry-1.webm").toPath()));
        assertEquals(0, Answerfile.count(Answerfile.class));
        assertFalse(recorded.exists());
    }

    /**
     * Saves a pending answer (status None) whose JSON carries the form id. The guid is the value
     * the duplicate case repeats.
     */
    private static Answer answer(Long formId, String guid) {
        Answer answer = new Answer(Global.UserId, formId, new Date(), 1000L, "{\"FormId\":\"" + formId + "\",\"Q1\":\"3\"}", "", guid,
                EntryValidationStatus.None.getValue(), 51.4, 35.7);
        answer.save();
        return answer;
    }
}
