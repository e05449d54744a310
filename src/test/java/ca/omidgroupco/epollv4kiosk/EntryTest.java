package ca.omidgroupco.epollv4kiosk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import Controller.Global;
import Model.DB.Answer;
import Model.DB.Answerfile;
import Model.DB.Userform;

import android.webkit.WebView;

import ca.omidgroupco.epollv4kiosk.androidkiosk.EntryActivity;
import ca.omidgroupco.epollv4kiosk.androidkiosk.FormListActivity;
import ca.omidgroupco.epollv4kiosk.androidkiosk.ScreenSaverActivity;

import Utility.JavaScriptInterface;

import java.io.File;
import java.nio.file.Files;
import java.util.UUID;

import org.junit.Test;

/** Jobs 6, 8, 9 and 10: the entry page and the calls that it makes through "Android". */
public class EntryTest extends AppTestBase {
    private FormListActivity formList;

    private JavaScriptInterface openEntry() throws Exception {
        formList = formListWithForms();
        Global.Controller().ShowEntryPage(35L);
        EntryActivity entry = next(formList, EntryActivity.class);
        WebView webView = entry.findViewById(R.id.webView);
        assertEquals("file://" + Global.HTMLFilePath() + "35.html", shadowOf(webView).getLastLoadedUrl());
        return (JavaScriptInterface) shadowOf(webView).getJavascriptInterface("Android");
    }

    @Test
    public void submitSavesSendsAndLeavesForTheScreenSaver() throws Exception {
        JavaScriptInterface page = openEntry();

        assertTrue(page.Submit("{\"FormId\":\"35\",\"Q1\":\"3\"}", "guid-submit"));

        Userform userForm = Userform.find(Userform.class, "FORMID=?", "35").get(0);
        assertEquals(1, userForm.Entrycount);
        assertEquals(1, userForm.Sendcount);
        assertEquals(0, Answer.count(Answer.class));
        Thread.sleep(2500);
        next(formList, ScreenSaverActivity.class);
    }

    @Test
    public void exitWithoutSaveDropsQueuedFilesAndSavesNothing() throws Exception {
        JavaScriptInterface page = openEntry();
        page.SaveFile("data:audio/webm;base64,AQID", 1, "guid-exit");

        page.ExitWithoutSave();

        assertTrue(Global.AnswerFilesList.isEmpty());
        assertEquals(0, Answer.count(Answer.class));
        assertEquals(0, Userform.find(Userform.class, "FORMID=?", "35").get(0).Entrycount);
        next(formList, ScreenSaverActivity.class);
    }

    @Test
    public void saveFileWritesTheRecordingAndQueuesIt() throws Exception {
        JavaScriptInterface page = openEntry();

        String uri = page.SaveFile("data:audio/webm;base64,AQID", 2, "guid-file");

        File saved = new File(Global.AnswerImageFilePath(), "guid-file-2.webm");
        assertEquals("file://" + saved.getPath(), uri);
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(saved.toPath()));
        assertEquals(saved.getPath(), Global.AnswerFilesList.get(0).Filename);
        Global.Controller().SaveAnswerFilesListToDB();
        assertEquals(1, Answerfile.count(Answerfile.class));
    }

    @Test
    public void thePagesOtherCalls() throws Exception {
        JavaScriptInterface page = openEntry();

        assertEquals("از شرکت شما در این نظرسنجی سپاسگزاریم.", page.GetThanksMessage());
        UUID.fromString(page.GetGUID());
        assertTrue(page.AccesstoUploadFile());
        Global.ServerFilesSize = false;
        assertFalse(page.AccesstoUploadFile());
        page.HideKeyboard();
        Global.Controller().screenSaverTimerCounter = 4;
        page.ScreenSaverIntrupt();
        assertEquals(0, Global.Controller().screenSaverTimerCounter);
    }
}
