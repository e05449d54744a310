package ca.omidgroupco.epollv4kiosk;

import static org.robolectric.Shadows.shadowOf;

import Controller.Controller;
import Controller.Global;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import ca.omidgroupco.epollv4kiosk.androidkiosk.FormListActivity;
import ca.omidgroupco.epollv4kiosk.androidkiosk.LoginActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import surveyserver.SurveyServer;

/**
 * Starts the server stand-in over a copy of stubs/data, resets Global between tests and stops the
 * Controller's timers. AsyncTasks run at once on the calling thread.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    static final String USER = "kiosk";
    static final String PASSWORD = "kiosk123";
    private static final Map<Field, Object> initialGlobals = new HashMap<>();

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    File dataDir;
    SurveyServer server;

    @Before
    public void startServer() throws Exception {
        if (initialGlobals.isEmpty())
            for (Field field : Global.class.getDeclaredFields()) {
                field.setAccessible(true);
                initialGlobals.put(field, field.get(null));
            }
        for (Map.Entry<Field, Object> global : initialGlobals.entrySet())
            global.getKey().set(null, global.getValue());
        Global.AnswerFilesList.clear();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

        dataDir = temp.newFolder("data");
        Path source = new File("stubs/data").toPath();
        try (Stream<Path> files = Files.walk(source)) {
            for (Path path : (Iterable<Path>) files::iterator)
                if (!path.equals(source))
                    Files.copy(path, dataDir.toPath().resolve(source.relativize(path).toString()));
        }
        server = SurveyServer.start(dataDir);
        Global.ServerBaseAddressDefault = server.baseAddress();
    }

    @After
    public void stopServer() throws Exception {
        stopTimers();
        server.stop();
    }

    LoginActivity startApp() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /** The start, a login and the form list that the login opens, with the timers stopped. */
    FormListActivity loginToFormList() throws Exception {
        startApp();
        Global.Controller().CheckUser(USER, PASSWORD, true);
        stopTimers();
        return Robolectric.buildActivity(FormListActivity.class).setup().get();
    }

    /** The form list after a sync pass and, with the licence set by the test, the forms' download. */
    FormListActivity formListWithForms() throws Exception {
        FormListActivity formList = loginToFormList();
        Global.Controller().TryToSendRecive();
        Global.HaveLicense = true;
        Global.Controller().DownloadAllHtmlForms();
        idle();
        return formList;
    }

    /** Builds the activity that the given one started last. */
    <T extends Activity> T next(Activity from, Class<T> expected) {
        idle();
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(expected.getName()))
            throw new AssertionError("started " + intent + ", not " + expected.getSimpleName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void stopTimers() throws Exception {
        Controller controller = Global.Controller();
        controller.DissableTimers();
        controller.StopBringToFrontTimer();
        for (String name : new String[]{"scheduledExecutorService", "scheduledExecutorService2", "timer2sec"}) {
            Field field = Controller.class.getDeclaredField(name);
            field.setAccessible(true);
            Object timer = field.get(controller);
            if (timer instanceof Timer)
                ((Timer) timer).cancel();
            else if (timer != null) {
                ((ExecutorService) timer).shutdown();
                ((ExecutorService) timer).awaitTermination(30, TimeUnit.SECONDS);
            }
        }
    }
}
