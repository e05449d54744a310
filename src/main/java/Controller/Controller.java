/*
 * Coordinates a kiosk or tablet survey client. It holds the app's activities, runs the periodic
 * background work, and sits between the local data services and the web API wrappers. CheckUser
 * logs in against the server, falls back to the local database, saves the credentials into
 * Appsetting, then builds the active form list and starts the timers. Each send/receive cycle
 * uploads pending answers when the device has a license, then pulls the user's forms, license
 * state, device settings and form files. A separate executor uploads queued answer files, and a
 * 2-second Timer drives the GUI checks. State is shared through static fields on Global, and the
 * islock flag keeps the send/receive cycle from running twice at once.
 */
package Controller;

import Model.DB.Answer;
import Model.DB.Answerfile;
import Model.DB.Appsetting;
import Model.DB.Form;
import Model.DB.Formfile;
import Model.DB.User;
import Model.DB.Userform;
import Model.DTO.DeviceDTO;
import Model.DTO.DeviceSettingDTO;
import Model.Enum.EntryValidationStatus;
import Model.Enum.FileType;
import Model.Enum.FormType;
import Model.Enum.LayoutSize;
import Model.Enum.LicenseStatus;
import Model.Enum.UserStatus;
import Model.View.FormViewModel;

import Service.AnswerFileService;
import Service.AnswerService;
import Service.AppSettingService;
import Service.FormFileService;
import Service.FormService;
import Service.Interface.IAnswerFileService;
import Service.Interface.IAnswerService;
import Service.Interface.IAppSettingService;
import Service.Interface.IFormFileService;
import Service.Interface.IFormService;
import Service.Interface.IUserFormService;
import Service.Interface.IUserService;
import Service.UserFormService;
import Service.UserService;

import Utility.GPSTracker;
import Utility.Utils;

import WebAPIService.DeviceAPI;
import WebAPIService.FormAPI;
import WebAPIService.UserAPI;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import ca.omidgroupco.epollv4kiosk.androidkiosk.EntryActivity;
import ca.omidgroupco.epollv4kiosk.androidkiosk.FormListActivity;
import ca.omidgroupco.epollv4kiosk.androidkiosk.LoginActivity;
import ca.omidgroupco.epollv4kiosk.androidkiosk.ScreenSaverActivity;
import ca.omidgroupco.epollv4kiosk.androidkiosk.SettingActivity;
import ca.omidgroupco.epollv4kiosk.androidkiosk.WinnerActivity;

import com.google.common.io.Files;
import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class Controller {
    /**
     * These activity references are assigned outside this class; the timers, navigation and toasts
     * call methods on them, so the ones used by a running timer must be set before EnableTimers is
     * called.
     */
    public LoginActivity loginActivity;
    /**
     * Seconds counted toward the screen saver. Each 2-second GUI tick adds 2, and
     * ScreenSaverInterupt resets it to zero.
     */
    public int screenSaverTimerCounter = 0;
    public FormListActivity formListActivity;
    public EntryActivity entryActivity;
    public ScreenSaverActivity screenSaverActivity;
    public WinnerActivity winnerActivity;
    public SettingActivity settingActivity;
    /**
     * Holds the Timer for BringToFrontTimerTask, which fires every 250 ms after a 100 ms delay;
     * null means stopped, and StartBringToFrontTimer checks for null.
     */
    Timer timer3sec;
    /**
     * Serializes TryToSendRecive: scheduled runs and manual AsyncTask runs share this flag, so a
     * caller that finds it already set returns without doing any work.
     */
    final AtomicBoolean islock = new AtomicBoolean(false);
    /**
     * Created once by the first EnableTimers call; DissableTimers leaves it running, so the GUI
     * checks continue while syncing is stopped.
     */
    private Timer timer2sec;
    /**
     * Recreated by every EnableTimers call, because DissableTimers shuts these executors down and
     * a shut-down executor rejects new schedules.
     */
    private ScheduledExecutorService scheduledExecutorService;
    private ScheduledExecutorService scheduledExecutorService2;
    private Runnable SendReciveTask;
    private Runnable SendAnswerFileTask;
    private ScheduledFuture<?> futureTask;
    private ScheduledFuture<?> futureTask2;
    /**
     * The interval last applied to the send/receive task. After each run it is compared with
     * Global.ReciveTimerInterval to decide whether to reschedule.
     */
    int timerReceiveAndSendInterval = Global.ReciveTimerInterval;
    /**
     * True between EnableTimers and DissableTimers; both check it, so repeated calls to either one
     * do nothing.
     */
    private boolean timerStatus = false;

    /**
     * Toggles between 0 and 1 on each GUI tick, so an unlicensed device shows its warning every
     * other tick (every 4 seconds). Setting it to 0 elsewhere makes the next tick show it.
     */
    int showLicenseMessage = 0;

    /**
     * One sync cycle. compareAndSet lets only one thread in; any other caller returns at once
     * instead of waiting, so a manual sync during a scheduled run is dropped.
     */
    public void TryToSendRecive()
    {
        if (islock.compareAndSet(false, true)) {
            try {
                // With fromLogin false, CheckUser first sets ValidInDataBase. If the server cannot
                // be reached, the status stays below ValidInServer and this cycle sends and
                // fetches nothing.
                if (Global.UserStatus != UserStatus.ValidInServer)
                    CheckUser(Global.UserName, Global.Password, false);
                // Checked again because the CheckUser call above may have raised the status to
                // ValidInServer.
                if (Global.UserStatus == UserStatus.ValidInServer) {
                    if (Global.HaveLicense == true)
                        SendAnswersToServer();
                    // Runs even without a license, because this call is where the server's license
                    // status is read and stored.
                    GetCurrentUserForms();
                }
            } catch (Exception ex) {
                Log.e("Error", String.valueOf(ex.getMessage()));
            } finally {
                // Releasing the lock in finally keeps one exception from blocking every later
                // cycle.
                islock.set(false);
            }
        }
    }

    /**
     * Cancels the two scheduled tasks and shuts down their executors, which EnableTimers creates
     * anew. The 2-second GUI timer keeps running.
     */
    public void DissableTimers() {
        // Passing 0 cancels each future without rescheduling, because the change methods schedule
        // only when the time is greater than zero.
        if (timerStatus == true) {
            changeSendAnswerFileInterval(0);
            changeTryToSendReciveInterval(0);
            scheduledExecutorService.shutdown();
            scheduledExecutorService2.shutdown();
            timerStatus = false;
        }
    }

    /**
     * Builds new executors and tasks each time it runs after DissableTimers; timer2sec is created
     * only the first time.
     */
    public void EnableTimers() {
        if (timerStatus == false) {
            /*Sending and receiving task*/
            scheduledExecutorService = Executors.newScheduledThreadPool(15);
            // After each cycle, reads the configured interval again, which GetCurrentUserForms may
            // have changed through LoadAppSettingData. A non-positive value falls back to 5000 ms,
            // and a different value reschedules. Example: a configured 120000 replaces a 3000 ms
            // schedule with one every 120 s.
            SendReciveTask = new Runnable() {
                @Override
                public void run() {
                    TryToSendRecive();
                    // The reschedule starts with zero delay, so a changed interval also triggers
                    // another cycle right away. The cancel is issued from inside this run, after
                    // TryToSendRecive has finished.
                    int interval = (Global.ReciveTimerInterval > 0) ? Global.ReciveTimerInterval : 5000;
                    if (timerReceiveAndSendInterval != interval) {
                        timerReceiveAndSendInterval = interval;
                        changeTryToSendReciveInterval(timerReceiveAndSendInterval);
                    }
                }
            };
            // The first schedule is every 3000 ms. It switches to the configured interval only
            // once that value differs from timerReceiveAndSendInterval, whose starting value was
            // read from Global.ReciveTimerInterval when this object was built.
            changeTryToSendReciveInterval(3000);

            /*Update UI and all other GUI Tasks*/
            if (timer2sec == null) {
                // The first GUI tick comes after 1 s, then one every 2 s;
                // CheckScreenSaverTimerCounter's += 2 relies on this 2-second period.
                timer2sec = new Timer();
                timer2sec.schedule(new GuiTimerTask(), 1000, 2000);
            }

            /*Send answerfiles Task*/
            scheduledExecutorService2 = Executors.newSingleThreadScheduledExecutor();
            // A single-thread executor runs the file uploads one at a time.
            SendAnswerFileTask = new Runnable() {
                @Override
                public void run() {
                    SendAllAnswerFilesToServer();
                }
            };
            // The unit is seconds here, so files upload immediately and then every 15 seconds.
            changeSendAnswerFileInterval(15);

            // Set last, after both tasks are scheduled.
            timerStatus = true;
        }
    }

    /**
     * Runs on the Timer thread and switches to the UI thread through formListActivity. While an
     * entry form is open it skips the winner, status and license checks, but the screen saver
     * countdown still advances.
     */
    private class GuiTimerTask extends TimerTask {
        @Override
        public void run() {
            formListActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //GUI handler
                    if (!Global.FormEntryIsShow) {
                        CheckWinner();

                        UpdateOfflineOnlineStatus();
                        // The license warning appears only while Global.HaveLicense is false and
                        // the toggle is at 0.
                        if (!Global.HaveLicense && showLicenseMessage == 0) {
                            ShowMessage(formListActivity, "عدم وجود مجوز", "عدم وجود مجوز");
                        }
                        // Worked toggle: 0 shows the warning and becomes 1; on the next tick 1
                        // becomes 2, which wraps to 0; the tick after that shows the warning
                        // again.
                        showLicenseMessage++;
                        showLicenseMessage = showLicenseMessage > 1 ? 0 : showLicenseMessage;
                    }
                    // Runs on every tick, even with an entry form open, so kiosk mode can leave an
                    // idle entry form for the screen saver.
                    CheckScreenSaverTimerCounter();
                }
            });
        }
    }

    /**
     * Does nothing if the timer already exists, so repeated calls never start two timers.
     */
    public void StartBringToFrontTimer() {
        if (timer3sec == null) {
            timer3sec = new Timer();
            timer3sec.schedule(new BringToFrontTimerTask(), 100, 250);
        }
    }

    /**
     * A cancelled java.util.Timer cannot be reused, so the field is cleared and
     * StartBringToFrontTimer then builds a new Timer.
     */
    public void StopBringToFrontTimer() {
        if (timer3sec != null) {
            timer3sec.cancel();
            timer3sec = null;
        }
    }

    /* Keeps the app's task in front and closes system dialogs */
    private class BringToFrontTimerTask extends TimerTask {
        @Override
        public void run() {
            // Does nothing while Global.TaskId is 0.
            if (Global.TaskId != 0) {
                // Looks up the ActivityManager through the global Controller's loginActivity and
                // uses it to move task Global.TaskId to the front on each 250 ms tick.
                ActivityManager am = (ActivityManager) Global.Controller().loginActivity.getSystemService(Context.ACTIVITY_SERVICE);
                am.moveTaskToFront(Global.TaskId, 0, null);
                Intent it = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
                loginActivity.sendBroadcast(it);
            }
        }
    }


    /**
     * Cancels the current future, interrupting a run in progress, then schedules again at a fixed
     * rate in milliseconds with no initial delay. A time of zero or less only cancels. Exceptions,
     * such as scheduling on a shut-down or not yet created executor, are printed and swallowed.
     */
    public void changeTryToSendReciveInterval(long time) {
        try {
            if (futureTask != null)
                futureTask.cancel(true);
            // futureTask keeps the old, cancelled future when time is not positive, so a later
            // cancel on it does nothing.
            if (time > 0)
                futureTask = scheduledExecutorService.scheduleAtFixedRate(SendReciveTask, 0, time, TimeUnit.MILLISECONDS);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Same pattern as changeTryToSendReciveInterval, but the time is in seconds and it drives the
     * answer-file upload task.
     */
    public void changeSendAnswerFileInterval(long time) {
        try {
            if (futureTask2 != null)
                futureTask2.cancel(true);
            if (time > 0)
                futureTask2 = scheduledExecutorService2.scheduleAtFixedRate(SendAnswerFileTask, 0, time, TimeUnit.SECONDS);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * The null check is on the formListActivity field, but the refresh runs on the activity passed
     * in; every caller here passes that same field.
     */
    public void RefreshFormListUI(final FormListActivity activity) {
        if (formListActivity != null)
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.refreshFormList();
                }
            });
    }


    /**
     * Restarts the screen saver countdown from zero.
     */
    public void ScreenSaverInterupt() {
        screenSaverTimerCounter = 0;
    }

    /**
     * Writes one base64 audio payload to a .webm file, adds it to the in-memory answer-file queue,
     * and returns its file URI as a string, or "" when anything fails.
     */
    public String SaveFormBlobFileToSD(String base64Audio, int index, String EntryGUID) {
        try {
            String newPath = "";
            File mFolder = new File(Global.AnswerImageFilePath());
            if (!mFolder.exists()) {
                // mkdir creates only the last level of the path; if a parent is missing, opening
                // the stream fails and the method returns "".
                mFolder.mkdir();
            }
            // Index 0 gets a random name such as audio0-<uuid>.webm. Any other index is named from
            // the entry GUID, so GUID abc with index 2 gives abc-2.webm, and saving the same pair
            // again overwrites that file.
            if (index == 0)
                newPath = Global.AnswerImageFilePath() + "audio" + index + "-" + UUID.randomUUID().toString() + ".webm";
            else
                newPath = Global.AnswerImageFilePath() + EntryGUID + "-" + index + ".webm";

            // Expects data-URL text and decodes only the part after the first comma; if there is
            // no comma, the index throws and the outer catch returns "".
            byte[] decodeData = Base64.decode(base64Audio.split(",")[1], Base64.DEFAULT);
            FileOutputStream fos = null;
            File file = new File(newPath);
            try {
                fos = new FileOutputStream(file);
                fos.write(decodeData);
            } catch (FileNotFoundException e) {
                System.out.println("File not found" + e);
                return "";
            } catch (IOException ioe) {
                System.out.println("Exception while writing file " + ioe);
                return "";
            } finally {
                // close the streams using close method
                try {
                    if (fos != null) {
                        fos.close();
                    }
                } catch (IOException ioe) {
                    System.out.println("Error while closing stream: " + ioe);
                }
            }

            // A write failure is printed and returns "" above, so only a written file is queued.
            Uri fileUri = Uri.fromFile(new File(newPath));
            Answerfile af = new Answerfile();
            // Tied to Global.CurrentFormId, which ShowEntryPage sets before the entry form opens.
            // AnswerId 0 marks that no answer is linked yet.
            af.FormId = Global.CurrentFormId;
            af.Uploaded = false;
            af.Filename = newPath;
            af.AnswerId = 0L;
            // The record stays in memory until SaveAnswerFilesListToDB persists it for the upload
            // task.
            Global.Controller().AddNewAnswerFile(af);
            return fileUri.toString();
        } catch (Exception ex) {
            Log.e("Error", String.valueOf(ex.getMessage()));
        }
        return "";
    }

    /**
     * Works only in kiosk mode. With ScreenSaverTime 60, thirty 2-second ticks reach the limit,
     * then the winner and entry screens are closed and the screen saver starts.
     */
    public void CheckScreenSaverTimerCounter() {
        if (Global.KioskMode == true) {
            // The increment stops at the limit, so the >= check below fires even if
            // ScreenSaverTime is odd.
            if (screenSaverTimerCounter < Global.ScreenSaverTime)
                screenSaverTimerCounter += 2;

            if (screenSaverTimerCounter >= Global.ScreenSaverTime) {
                screenSaverTimerCounter = 0;
                try {
                    // WinnerIsShow is cleared before finish, so it resets even when winnerActivity
                    // is null and finish throws.
                    Global.WinnerIsShow = false;
                    winnerActivity.finish();
                } catch (Exception ex) {
                }
                try {
                    // The flag is reset only after finish succeeds; if entryActivity is null the
                    // exception skips it and FormEntryIsShow keeps its value.
                    entryActivity.finish();
                    Global.FormEntryIsShow = false;
                } catch (Exception ex) {
                }
                // Launched from formListActivity, so that field must be set.
                ActivityShow(FormType.ScreenSaver, formListActivity);
            }
        }
    }

    /**
     * Sets the counter to the limit so the check fires at once; outside kiosk mode nothing
     * happens.
     */
    public void ShowScreenSaverNow() {
        Global.Controller().screenSaverTimerCounter = Global.ScreenSaverTime;
        Global.Controller().CheckScreenSaverTimerCounter();
    }



    /**
     * Called from the GUI timer, which is already on the UI thread; runOnUiThread then runs the
     * update at once.
     */
    public void UpdateOfflineOnlineStatus() {
        if (formListActivity != null) {
            formListActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    formListActivity.updateOfflineOnlineStatus();
                }
            });
        }
    }

    /**
     * A non-zero Global.WinnerCode is a pending winner. It is copied to WinnerCodeTMP and cleared,
     * so each code opens the winner screen only once.
     */
    public void CheckWinner() {
        if (Global.WinnerCode != 0L) {
            Global.WinnerCodeTMP = Global.WinnerCode;
            Global.WinnerCode = 0L;
            ActivityShow(FormType.Win, loginActivity);
        }
    }

    public Boolean RemoveAllAnswers() {
        return AnswerService.DeleteAllAnswers();
    }

    /**
     * Empties every local table and deletes the HTML form folder; the settings row goes too, so
     * LoadAppSettingData rebuilds its defaults on the next call.
     */
    public void RemoveAllAppData() {
        Answer.deleteAll(Answer.class);
        Answerfile.deleteAll(Answerfile.class);
        Appsetting.deleteAll(Appsetting.class);
        Form.deleteAll(Form.class);
        Formfile.deleteAll(Formfile.class);
        User.deleteAll(User.class);
        Userform.deleteAll(Userform.class);
        DeleteFolder(new File(Global.HTMLFilePath()));
    }

    /**
     * Deletes depth-first, because File.delete fails on a directory that still holds files.
     */
    private void DeleteFolder(File folder) {
        // listFiles returns null for a plain file, so the recursion stops there and only deletes.
        File[] files = folder.listFiles();
        if (files != null)
            for (File file : files)
                DeleteFolder(file);
        // The boolean result is ignored, so anything that cannot be deleted stays in place
        // silently.
        folder.delete();
    }

    /**
     * With sendBeforeDataWithError true, every answer's status goes back to None, so answers the
     * server rejected before are sent again.
     */
    public void SendAllDataToserver(boolean sendBeforeDataWithError) {

        if (sendBeforeDataWithError) {
            // The interval in the message has a floor of 1000 ms. Example: 120000 ms shows 120
            // seconds, and 500 ms shows 1.
            int timesendrecieve = Global.ReciveTimerInterval > 1000 ? Global.ReciveTimerInterval : 1000;
            AnswerService.UpdateAllStatus(EntryValidationStatus.None);
            ShowMessage(formListActivity, "همگام سازی", "همگام سازی اطلاعات به طور خودکار در هر " + (timesendrecieve / 1000) + " ثانیه انجام می شود");
        }
        // The cycle starts only when the lock looks free; TryToSendRecive checks the lock again
        // itself, so a race here only wastes one background task.
        if (islock.get() == false) {
            CallSendReciveManually myTask = new CallSendReciveManually();
            myTask.execute();
        }

    }

    /**
     * Runs one sync cycle on a background thread so network calls stay off the UI thread.
     */
    private class CallSendReciveManually extends AsyncTask<Void, Void, Void> {

        private Exception exception;

        @Override
        protected Void doInBackground(Void... urls) {
            try {
                TryToSendRecive();
            } catch (Exception e) {
                this.exception = e;
            }
            return null;
        }

    }

    /**
     * Finishes and removes each existing activity's task, then ends the process. Any exception is
     * swallowed, so if one throws, System.exit is not reached.
     */
    public void ApplicationExit() {
        try {
            if (winnerActivity != null)
                winnerActivity.finishAndRemoveTask();
            if (screenSaverActivity != null)
                screenSaverActivity.finishAndRemoveTask();
            if (entryActivity != null)
                entryActivity.finishAndRemoveTask();
            if (formListActivity != null)
                formListActivity.finishAndRemoveTask();
            if (loginActivity != null)
                loginActivity.finishAndRemoveTask();
            System.exit(0);
        } catch (Exception e) {
        }
    }

    /**
     * Shows the message as a short toast on the activity's UI thread, so it can be called from any
     * thread.
     */
    public void ShowMessage(final Activity activity, final String caption, final String message) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(activity, message, Toast.LENGTH_SHORT);
                toast.show();
            }
        });
    }


    public Appsetting GetAppSettingData() {
        return AppSettingService.GetAppSetting();
    }

    /**
     * Always returns true, whatever the update did.
     */
    public Boolean SetAppSettingData(Appsetting AppSetting) {
        AppSettingService.UpdateAppSetting(AppSetting);
        return true;
    }

    /**
     * On first run, saves a default settings row built from the current Global values, then copies
     * the stored settings back into Global for use elsewhere.
     */
    public Appsetting LoadAppSettingData() {
        Appsetting appSetting = AppSettingService.GetAppSetting();
        if (appSetting == null) {
            appSetting = new Appsetting();
            appSetting.Kioskmode = Global.KioskMode;
            appSetting.Username = "setting";
            appSetting.Password = "PASSWORD_PLACEHOLDER";
            appSetting.Recivetimerinterval = Global.ReciveTimerIntervalDefault;
            appSetting.Screensavertime = Global.ScreenSaverTime;
            appSetting.Serverbaseaddress = Global.ServerBaseAddressDefault;
            appSetting.Havelicense = Global.HaveLicense;
            appSetting.Zoom = Global.Zoom;

            SetAppSettingData(appSetting);
        }
        Global.KioskMode = appSetting.Kioskmode;
        // A stored user name may hold a prefix and a slash. The prefix picks the server subdomain,
        // and the second part is the login name: acme/john sets the acme server and user john.
        // Only the second segment is used if there are more slashes.
        String[] splitUserName = appSetting.Username.toLowerCase().split("/");
        String splitedUserName;
        if (splitUserName.length > 1) {
            Global.ServerBaseAddressDefault = "https://" + splitUserName[0] + ".tenant-server.example";
            splitedUserName = splitUserName[1];
        } else
            splitedUserName = splitUserName[0];

        Global.UserName = splitedUserName;
        Global.Password = appSetting.Password;
        Global.ReciveTimerInterval = appSetting.Recivetimerinterval;
        // ServerBaseAddress is always taken from ServerBaseAddressDefault, which the prefix above
        // may have just changed; the stored Serverbaseaddress is not read.
        Global.ServerBaseAddress = Global.ServerBaseAddressDefault;
        Global.HaveLicense = appSetting.Havelicense;
        Global.ScreenSaverTime = appSetting.Screensavertime;
        Global.Zoom = appSetting.Zoom;
        return appSetting;
    }


    /**
     * Global.Zoom is set even when no settings row exists; only then is the value not persisted.
     */
    public void SaveZoomToAppsetting(int zoom) {
        Global.Zoom = zoom;
        Appsetting appSetting = AppSettingService.GetAppSetting();
        if (appSetting != null) {
            appSetting.Zoom = zoom;
            SetAppSettingData(appSetting);
        }
        // Rewrites the scale values in every linked form's HTML file at once, so the new zoom
        // applies the next time a form loads.
        SetHtmlFilesZoom(zoom);
    }

    /**
     * Maps each FormType to its activity. Entry also raises FormEntryIsShow, which pauses the GUI
     * checks and the version prompt.
     */
    public void ActivityShow(FormType formType, Context context) {
        Intent intent = null;
        switch (formType) {
            case Setting:
                intent = new Intent(context, SettingActivity.class);
                break;
            case FormList:
                intent = new Intent(context, FormListActivity.class);
                break;
            case Entry:
                Global.FormEntryIsShow = true;
                intent = new Intent(context, EntryActivity.class);
                break;
            case ScreenSaver:
                intent = new Intent(context, ScreenSaverActivity.class);
                break;
            case Login:
                intent = new Intent(context, LoginActivity.class);
                break;
            case Win:
                intent = new Intent(context, WinnerActivity.class);
                break;
        }
        // Any FormType not listed leaves intent null, and this line then throws.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }

    /**
     * Opens the entry form only with a license; the form id is stored first so saved answers and
     * files attach to it.
     */
    public void ShowEntryPage(Long formId) {
        if (Global.HaveLicense) {
            Global.CurrentFormId = formId;
            ActivityShow(FormType.Entry, formListActivity);
        } else {
            // Setting the toggle to 0 makes the next GUI tick show the license warning as well.
            showLicenseMessage = 0;
            ShowMessage(loginActivity,"مجوز","عدم وجود مجوز، امکان پاسخ گویی وجود ندارد");
        }
    }

    /**
     * Exactly one active form opens straight into its entry page; zero or several show the form
     * list instead.
     */
    public void ShowActivityAfterScreenSaverIntrupt() {
        if (Global.ActiveUserFormList.size() == 1) {
            try {
                if (entryActivity != null)
                    entryActivity.finish();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            try {
                long selectedformId = Global.ActiveUserFormList.get(0).FormId;
                ShowEntryPage(selectedformId);
            } catch(Exception e){
                e.printStackTrace();
            }
        } else
            ActivityShow(FormType.FormList, loginActivity);
    }

    /**
     * Launches the list before finishing the entry task. entryActivity must not be null here.
     */
    public void BackToFormList() {
        ActivityShow(FormType.FormList, loginActivity);
        entryActivity.finishAndRemoveTask();
    }

    /**
     * Logs in online first. If fromLogin is true, it falls back to the offline user, saves the
     * credentials and starts syncing. The status begins as NotValid for an interactive login and
     * as ValidInDataBase for background calls, and the final Global.UserStatus is returned.
     */
    public UserStatus CheckUser(String userName, String password, Boolean fromLogin) {
        User user = null;
        Global.UserStatus = UserStatus.NotValid;
        if (!fromLogin)
            Global.UserStatus = UserStatus.ValidInDataBase;

        // Uses the same prefix/name split as LoadAppSettingData, so a prefixed name points
        // ServerBaseAddressDefault at that tenant before the authentication call.
        String[] splitUserName = userName.toLowerCase().split("/");
        String splitedUserName;
        if (splitUserName.length > 1) {
            splitedUserName = splitUserName[1];
            Global.ServerBaseAddressDefault = "https://" + splitUserName[0] + ".tenant-server.example";
        } else {
            splitedUserName = splitUserName[0];
        }

        try {
            // The server gets only the part after the slash; the full typed name is kept for local
            // storage.
            String json = UserAPI.UserAutentication(splitedUserName, password);
            if (json != "") {
                // IsOnline is only ever set to true in this method, so the offline fallback below
                // depends on whatever value it already had.
                Global.IsOnline = true;
                Global.BearerToken = new JSONObject(json).getString("access_token");
                user = UserAPI.GetUserInfo();
                // A user stored locally keeps the full typed name, prefix included. If the token
                // is accepted but no user info comes back, the local copy is deleted instead.
                if (user != null) {
                    user.Username = userName;
                    user.Password = password;
                    UserService.AddOrUpdateUser(user);
                    Global.UserStatus = UserStatus.ValidInServer;
                    if (fromLogin == true)
                        ShowMessage(loginActivity, "ورود Online", "ارتباط با سرور برقرار است");
                } else
                    UserService.DeleteUser(userName, password);
            }
            // Everything below runs only for interactive login; background calls stop after the
            // server check.
            if (fromLogin == true) {
                // The offline lookup lowercases the name, which matches how the settings row
                // stores it.
                if (Global.IsOnline == false) {
                    user = UserService.GetUser(userName.toLowerCase(), password);
                    if (user != null) {
                        Global.UserStatus = UserStatus.ValidInDataBase;
                        ShowMessage(loginActivity, "ورود Offline", "ارتباط با سرور برقرار نیست\n فعالیت کاربر به صورت Offline است");
                    }
                }

                // Saves the lowercased full name, with its prefix, into settings so
                // LoadAppSettingData can rebuild the server address at the next start.
                if (user != null) {
                    Global.UserId = user.Userid;
                    Global.UserName = splitedUserName;
                    Global.Password = user.Password;
                    Global.FirstName = user.Firstname;
                    Global.LastName = user.Lastname;

                    Appsetting appSetting = GetAppSettingData();
                    if (appSetting == null) {
                        appSetting = new Appsetting();
                        appSetting.Kioskmode = Global.KioskMode;
                        appSetting.Username = userName.toLowerCase();
                        appSetting.Password = user.Password;
                        appSetting.Recivetimerinterval = Global.ReciveTimerIntervalDefault;
                        appSetting.Screensavertime = Global.ScreenSaverTime;
                        appSetting.Serverbaseaddress = Global.ServerBaseAddressDefault;
                        appSetting.Zoom = Global.Zoom;

                        SetAppSettingData(appSetting);
                    } else {
                        appSetting.Username = userName.toLowerCase();
                        appSetting.Password = user.Password;
                        SetAppSettingData(appSetting);
                    }
                }

                // Picks the failure message by IsOnline: a reachable server means bad credentials;
                // otherwise the user is not cached locally.
                if (user == null) {
                    if (Global.IsOnline == true)
                        ShowMessage(loginActivity, "ورود", "نام کاربری و یا رمز عبور اشتباه است");
                    else
                        ShowMessage(loginActivity, "ورود", "ارتباط با سرور برقرار نیست \n کاربر در بانک اطلاعات Offline اعتبار ندارد");
                    return Global.UserStatus;
                }

                // Builds the active form list before the timers start, so the first cycle sees
                // which forms are active.
                Global.Controller().GetUserFormVM();
                EnableTimers();

            }
        } catch (Throwable ex) {
            // Throwable is caught, so even errors leave the status as set so far and return it.
            Log.e("Error", String.valueOf(ex.getMessage()));
        }
        return Global.UserStatus;
    }

    /**
     * Blanks the stored credentials; it needs an existing settings row, since a null one would
     * throw.
     */
    public void ResetUserNamePassword() {
        Appsetting appsetting = GetAppSettingData();
        appsetting.Username = "";
        appsetting.Password = "";
        SetAppSettingData(appsetting);
    }

    /**
     * The main pull step. It fetches the device's forms and metadata, links new forms to the user,
     * and unlinks forms the server no longer lists. It also refreshes license state, checks for an
     * app update, reloads device settings when they are stale, and downloads form files.
     * Exceptions are logged, and true is always returned.
     */
    public boolean GetCurrentUserForms() {
        try {
            Boolean ExistNewForm = false;
            DeviceDTO deviceDTO = FormAPI.GetCurrentUserForms();
            List<Form> forms = deviceDTO.Forms;
            // A null form list skips both the adding loop and the unlinking pass, so local links
            // are kept as they are.
            if (forms != null) {
                for (Form form : forms) {
                    Userform userForm = new Userform();
                    userForm.Formid = form.Formid;
                    userForm.Userid = Global.UserId;
                    userForm.Sendcount = 0;
                    userForm.Entrycount = 0;
                    UserFormService.AddUserFormIfNotExist(userForm);

                    // When AddOrUpdateForm returns true, the form's answers go back to None for
                    // another send, and its file records are replaced by a single HTML record,
                    // named after the form id and not yet downloaded.
                    if (FormService.AddOrUpdateForm(form)) {
                        AnswerService.UpdateAllStatusFormId(EntryValidationStatus.None, form.Formid);
                        FormFileService.DeleteAllFormFile(form.Formid);
                        Formfile formFile = new Formfile();
                        formFile.Formid = form.Formid;
                        formFile.Filename = Long.toString(form.Formid);
                        formFile.Filetype = FileType.HTMLForm.getValue();
                        formFile.Downloaded = false;
                        FormFileService.AddFormFile(formFile);
                    }
                }
            }

            // Unlinks every local form that is missing from the server's list, by comparing Formid
            // values.
            List<Userform> dbForms = UserFormService.GetUserForms(Global.UserId);
            if (dbForms != null && forms != null) {
                for (Userform dbform : dbForms) {
                    boolean delete = true;
                    for (Form form : forms) {
                        if (form.Formid.equals(dbform.Formid)) {

                            delete = false;
                            break;
                        }
                    }
                    if (delete) {
                        UserFormService.DeleteUserForm(dbform.getId());
                        ExistNewForm = true;
                    }
                }
            }

            // Rebuilt after the link changes, so forms the server removed disappear from the
            // active list.
            Global.Controller().GetUserFormVM();
            Global.FormListMustBeUpdate = true;
            RefreshFormListUI(formListActivity);

            // Any status other than DontHaveLicense counts as licensed. The settings row is
            // written only when the stored flag actually changes.
            Appsetting appsetting = GetAppSettingData();
            //گرفتن اطلاعات در ارتباط با مجوز دستگاه از سرور
            if (deviceDTO.LicenseStatus != LicenseStatus.DontHaveLicense) {
                Global.HaveLicense = true;
                if (appsetting.Havelicense == null || appsetting.Havelicense == false) {
                    appsetting.Havelicense = true;
                    SetAppSettingData(appsetting);
                }
            } else {
                if (deviceDTO.LicenseStatus == LicenseStatus.DontHaveLicense) {
                    Global.HaveLicense = false;
                    if (appsetting.Havelicense != null && appsetting.Havelicense == true) {
                        appsetting.Havelicense = false;
                        SetAppSettingData(appsetting);
                    }
                }
            }

            // The version check is skipped while an entry form is shown and needs formListActivity
            // to be set.
            Global.NewAppVersion = deviceDTO.AppVersion;
            Global.ServerFilesSize = deviceDTO.ServerFilesSize;
            if(!Global.FormEntryIsShow)
            formListActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // DownloadingApp is raised before the download starts, so each later cycle
                    // skips both this prompt and the HTML downloads.
                    if (Global.AppVersion.compareTo(Global.NewAppVersion) != 0 && Global.DownloadingApp == false) {
                        Global.DownloadingApp = true;
                        Global.Controller().formListActivity.DownloadNewApp(Global.NewAppVersion);
                        Toast toast = Toast.makeText(loginActivity, "لطفا نسخه جدید را نصب کنید", Toast.LENGTH_SHORT);
                        toast.show();
                    }
                }
            });

            // Settings are reloaded when none were ever received or when the local Lastupdate
            // compares earlier than the server's SettingLastUpdate.
            Boolean updateSetting = false;
            if (appsetting.Lastupdate != null) {
                if (appsetting.Lastupdate.compareTo(deviceDTO.SettingLastUpdate) < 0) {
                    updateSetting = true;
                }
            } else {
                updateSetting = true;
            }

            if (updateSetting) {
                DeviceSettingDTO deviceSetting = DeviceAPI.GetDeviceSetting();

                if (deviceSetting != null) {
                    appsetting.Lastupdate = deviceSetting.LastUpdate;
                    // Rounds odd values up to even so the 2-second countdown lands on the limit
                    // exactly: 45 becomes 46, and 60 stays 60.
                    int screenSaverTime = (deviceSetting.KioskScreenSaverTime % 2) != 0 ? deviceSetting.KioskScreenSaverTime + 1 : deviceSetting.KioskScreenSaverTime;
                    appsetting.Screensavertime = screenSaverTime;
                    // Server times are in minutes and are converted to milliseconds: 2 becomes
                    // 120000. Kiosk and tablet modes use separate values.
                    if (Global.KioskMode)
                        appsetting.Recivetimerinterval = deviceSetting.KioskServerComunicationTime * 60 * 1000;
                    else
                        appsetting.Recivetimerinterval = deviceSetting.TabletServerComunicationTime * 60 * 1000;
                    if (Global.KioskMode) {
                        // In kiosk mode, the local screen saver and winner images are hashed with
                        // MD5 and downloaded again when the hash differs from the server's or the
                        // file is missing; the Changed flags record this.
                        File screenSaverfile = new File(Global.ScreenSaverImageAddress());
                        if (screenSaverfile.exists()) {
                            int size = (int) screenSaverfile.length();
                            byte[] data = new byte[size];
                            try {
                                BufferedInputStream buf = new BufferedInputStream(new FileInputStream(screenSaverfile));
                                buf.read(data, 0, data.length);
                                String screensaverfileMD5 = Utils.fileByte_MD5Builder(data);
                                buf.close();
                                // An IOException while hashing skips the download for this cycle;
                                // it is tried again the next time settings are reloaded.
                                if (!screensaverfileMD5.equals(deviceSetting.ScreenSaverMD5)) {
                                    FormAPI.GetSpecialFile("ScreenSaver.gif");
                                    Global.ScreenSaverChanged = true;
                                }

                            } catch (IOException e) {
                                // deal with error.
                                e.printStackTrace();
                            }
                        } else {
                            FormAPI.GetSpecialFile("ScreenSaver.gif");
                            Global.ScreenSaverChanged = true;
                        }

                        // Same check as for the screen saver image, for the winner message image.
                        File winnerMessagefile = new File(Global.WinnerMessageImageAddress());
                        if (winnerMessagefile.exists()) {
                            int size = (int) winnerMessagefile.length();
                            byte[] data = new byte[size];
                            try {
                                BufferedInputStream buf = new BufferedInputStream(new FileInputStream(winnerMessagefile));
                                buf.read(data, 0, data.length);
                                String winnerMessagefileMD5 = Utils.fileByte_MD5Builder(data);
                                buf.close();
                                if (!winnerMessagefileMD5.equals(deviceSetting.WinnerMessageMD5)) {
                                    FormAPI.GetSpecialFile("WinnerMessage.gif");
                                    Global.WinnerMessageChanged = true;
                                }
                            } catch (IOException e) {
                                // deal with error.
                                e.printStackTrace();
                            }
                        } else {
                            FormAPI.GetSpecialFile("WinnerMessage.gif");
                            Global.WinnerMessageChanged = true;
                        }


                    }
                    // Reloading right after saving moves the new interval and screen saver time
                    // into Global, and the scheduled task picks up the interval after its current
                    // run.
                    SetAppSettingData(appsetting);
                    Global.Controller().LoadAppSettingData();
                }
            }

            // Form files are downloaded only when licensed and no app download has started.
            if (Global.HaveLicense) {
                if (Global.DownloadingApp == false)
                    DownloadAllHtmlForms();
            } else {
                showLicenseMessage = 0;
                ShowMessage(loginActivity, "مجوز","عدم وجود مجوز");
            }
        } catch (Exception ex) {
            Log.e("Error", String.valueOf(ex.getMessage()));
        }
        return true;
    }

    /**
     * For each linked form, downloads each HTML form file record. A successful download marks that
     * record done and adds an Image record for every file name it returns. Then it downloads that
     * form's remaining files.
     */
    public boolean DownloadAllHtmlForms() {
        List<Userform> dbForms = UserFormService.GetUserForms(Global.UserId);
        if (dbForms != null)
            for (Userform dbform : dbForms) {
                // When this returns null the form is skipped entirely, including
                // DownloadAllFormFiles below.
                List<Formfile> htmlFormFiles = FormFileService.GetAllHtmlFormFile(dbform.Formid);
                if (htmlFormFiles != null) {
                    for (Formfile htmlFormFile : htmlFormFiles) {
                        // A null result leaves the HTML record not downloaded, so the next cycle
                        // tries it again.
                        List<String> formFilesList = FormAPI.GetFormHtmlFile(htmlFormFile.Filename);
                        if (formFilesList != null) {
                            htmlFormFile.Downloaded = true;
                            FormFileService.UpdateFormFile(htmlFormFile);
                            for (String formfileName : formFilesList) {
                                Formfile formfile = new Formfile();
                                formfile.Filename = formfileName;
                                formfile.Filetype = FileType.Image.getValue();
                                formfile.Downloaded = false;
                                formfile.Formid = htmlFormFile.Formid;
                                FormFileService.AddFormFile(formfile);
                            }
                        }
                    }
                    // Runs right after the HTML step so the new Image records are fetched in the
                    // same cycle.
                    DownloadAllFormFiles(dbform.Formid);
                }
            }
        return true;
    }

    /**
     * Tries every file record for the form; a failed download stays not downloaded and is retried
     * on a later cycle. Always returns true.
     */
    public boolean DownloadAllFormFiles(Long formid) {
        List<Formfile> formFilesNotDownloaded = FormFileService.GetAllFormFile(formid);
        if (formFilesNotDownloaded != null)
            for (Formfile formFile : formFilesNotDownloaded) {
                if (FormAPI.GetFormFile(formFile.Filename)) {
                    formFile.Downloaded = true;
                    FormFileService.UpdateFormFile(formFile);
                }
            }
        // Checked after each form's downloads, so a form becomes visible as soon as its last file
        // arrives.
        CheckFormFilesForActivationForm();
        return true;
    }

    /**
     * Rewrites the viewport scale values inside each linked form's HTML file to match a zoom
     * level. Levels 1 to 5 set both initial and maximum scale to 0.7, 1.0, 1.3, 1.9 or 2.3 and
     * turn user scaling off. Level 6 sets initial 1.3 and maximum 3.0 and turns user scaling on.
     */
    public void SetHtmlFilesZoom(int defaultZoom) {
        List<Userform> userForms = UserFormService.GetUserForms(Global.UserId);
        if (userForms != null) {
            for (Userform formFile : userForms) {
                // Each file is named after its form id. A missing file throws inside the try and
                // is skipped silently.
                File file = new File(Global.HTMLFilePath(), formFile.Formid + ".html");
                try {
                    StringBuilder text = new StringBuilder();
                    String line;

                    // Reading line by line turns every line ending into '\n' and adds a trailing
                    // newline before the file is written back.
                    BufferedReader br = new BufferedReader(new FileReader(file));
                    while ((line = br.readLine()) != null) {
                        text.append(line);
                        text.append('\n');
                    }
                    br.close();
                    String htmlform = text.toString();
                    int zoom = defaultZoom;

                    // Zero means use the screen size: Small 1, Noraml 2, Large 3, Xlarge 4. Any
                    // other layout keeps 0, which matches no branch, so the text is written back
                    // unchanged.
                    if (zoom == 0) {
                        if (Global.DisplayLayoutSize == LayoutSize.Small)
                            zoom = 1;
                        else if (Global.DisplayLayoutSize == LayoutSize.Noraml)
                            zoom = 2;
                        else if (Global.DisplayLayoutSize == LayoutSize.Large)
                            zoom = 3;
                        else if (Global.DisplayLayoutSize == LayoutSize.Xlarge)
                            zoom = 4;
                    }

                    // These are literal substring replacements, so only the exact listed values
                    // change. Example at level 4: initial-scale=1.0, maximum-scale=1.0 becomes
                    // initial-scale=1.9, maximum-scale=1.9.
                    if (zoom == 1) {// 0.7
                        htmlform = htmlform.replace("initial-scale=1.0", "initial-scale=0.7");
                        htmlform = htmlform.replace("maximum-scale=1.0", "maximum-scale=0.7");
                        htmlform = htmlform.replace("initial-scale=1.3", "initial-scale=0.7");
                        htmlform = htmlform.replace("maximum-scale=1.3", "maximum-scale=0.7");
                        htmlform = htmlform.replace("initial-scale=1.9", "initial-scale=0.7");
                        htmlform = htmlform.replace("maximum-scale=1.9", "maximum-scale=0.7");
                        htmlform = htmlform.replace("initial-scale=2.3", "initial-scale=0.7");
                        htmlform = htmlform.replace("maximum-scale=2.3", "maximum-scale=0.7");
                        htmlform = htmlform.replace("maximum-scale=3.0", "maximum-scale=0.7");
                        htmlform = htmlform.replace("user-scalable=yes", "user-scalable=no");

                    } else if (zoom == 2) {// 1
                        htmlform = htmlform.replace("initial-scale=0.7", "initial-scale=1.0");
                        htmlform = htmlform.replace("maximum-scale=0.7", "maximum-scale=1.0");
                        htmlform = htmlform.replace("initial-scale=1.3", "initial-scale=1.0");
                        htmlform = htmlform.replace("maximum-scale=1.3", "maximum-scale=1.0");
                        htmlform = htmlform.replace("initial-scale=1.9", "initial-scale=1.0");
                        htmlform = htmlform.replace("maximum-scale=1.9", "maximum-scale=1.0");
                        htmlform = htmlform.replace("initial-scale=2.3", "initial-scale=1.0");
                        htmlform = htmlform.replace("maximum-scale=2.3", "maximum-scale=1.0");
                        htmlform = htmlform.replace("maximum-scale=3.0", "maximum-scale=1.0");
                        htmlform = htmlform.replace("user-scalable=yes", "user-scalable=no");

                    } else if (zoom == 3) {// 1.3
                        htmlform = htmlform.replace("initial-scale=0.7", "initial-scale=1.3");
                        htmlform = htmlform.replace("maximum-scale=0.7", "maximum-scale=1.3");
                        htmlform = htmlform.replace("initial-scale=1.0", "initial-scale=1.3");
                        htmlform = htmlform.replace("maximum-scale=1.0", "maximum-scale=1.3");
                        htmlform = htmlform.replace("initial-scale=1.9", "initial-scale=1.3");
                        htmlform = htmlform.replace("maximum-scale=1.9", "maximum-scale=1.3");
                        htmlform = htmlform.replace("initial-scale=2.3", "initial-scale=1.3");
                        htmlform = htmlform.replace("maximum-scale=2.3", "maximum-scale=1.3");
                        htmlform = htmlform.replace("maximum-scale=3.0", "maximum-scale=1.3");
                        htmlform = htmlform.replace("user-scalable=yes", "user-scalable=no");
                    } else if (zoom == 4) {// 1.9
                        htmlform = htmlform.replace("initial-scale=0.7", "initial-scale=1.9");
                        htmlform = htmlform.replace("maximum-scale=0.7", "maximum-scale=1.9");
                        htmlform = htmlform.replace("initial-scale=1.0", "initial-scale=1.9");
                        htmlform = htmlform.replace("maximum-scale=1.0", "maximum-scale=1.9");
                        htmlform = htmlform.replace("initial-scale=1.3", "initial-scale=1.9");
                        htmlform = htmlform.replace("maximum-scale=1.3", "maximum-scale=1.9");
                        htmlform = htmlform.replace("initial-scale=2.3", "initial-scale=1.9");
                        htmlform = htmlform.replace("maximum-scale=2.3", "maximum-scale=1.9");
                        htmlform = htmlform.replace("maximum-scale=3.0", "maximum-scale=1.9");
                        htmlform = htmlform.replace("user-scalable=yes", "user-scalable=no");
                    } else if (zoom == 5) {// 2.3
                        htmlform = htmlform.replace("initial-scale=0.7", "initial-scale=2.3");
                        htmlform = htmlform.replace("maximum-scale=0.7", "maximum-scale=2.3");
                        htmlform = htmlform.replace("initial-scale=1.0", "initial-scale=2.3");
                        htmlform = htmlform.replace("maximum-scale=1.0", "maximum-scale=2.3");
                        htmlform = htmlform.replace("initial-scale=1.3", "initial-scale=2.3");
                        htmlform = htmlform.replace("maximum-scale=1.3", "maximum-scale=2.3");
                        htmlform = htmlform.replace("initial-scale=1.9", "initial-scale=2.3");
                        htmlform = htmlform.replace("maximum-scale=1.9", "maximum-scale=2.3");
                        htmlform = htmlform.replace("maximum-scale=3.0", "maximum-scale=2.3");
                        htmlform = htmlform.replace("user-scalable=yes", "user-scalable=no");
                    } else if (zoom == 6) {// 3.0
                        // At level 6 the initial scale becomes 1.3 while the maximum becomes 3.0,
                        // so an initial-scale=1.3 already present stays as it is.
                        htmlform = htmlform.replace("initial-scale=0.7", "initial-scale=1.3");
                        htmlform = htmlform.replace("maximum-scale=0.7", "maximum-scale=3.0");
                        htmlform = htmlform.replace("initial-scale=1.0", "initial-scale=1.3");
                        htmlform = htmlform.replace("maximum-scale=1.0", "maximum-scale=3.0");
                        htmlform = htmlform.replace("initial-scale=1.9", "initial-scale=1.3");
                        htmlform = htmlform.replace("maximum-scale=1.3", "maximum-scale=3.0");
                        htmlform = htmlform.replace("maximum-scale=1.9", "maximum-scale=3.0");
                        htmlform = htmlform.replace("initial-scale=2.3", "initial-scale=1.3");
                        htmlform = htmlform.replace("maximum-scale=2.3", "maximum-scale=3.0");
                        htmlform = htmlform.replace("user-scalable=no", "user-scalable=yes");
                    }

                    // Writes back as UTF-8 even when no branch matched.
                    Files.write(htmlform, file, Charset.forName("UTF-8"));
                } catch (IOException e) {

                }
            }
        }
    }

    /**
     * Marks each form that is not yet active as fully downloaded once all its files are present.
     * GetUserFormVM lists only such forms, so this is what makes a form appear.
     */
    public void CheckFormFilesForActivationForm() {
        Boolean updateFormUIList = false;
        List<Form> forms = FormService.GetAllNotActivedForm();
        if (forms != null) {
            for (Form form : forms) {
                // The form list is rebuilt and refreshed only if at least one form changed in this
                // pass.
                if (FormFileService.CheckDownloadingFiles(form.Formid)) {
                    form.Downloadedallfile = true;
                    FormService.UpdateForm(form);
                    updateFormUIList = true;
                }
            }
        }

        if (updateFormUIList) {
            Global.Controller().GetUserFormVM();
            Global.FormListMustBeUpdate = true;
            RefreshFormListUI(formListActivity);
        }
    }

    /**
     * Stores a finished entry as an Answer with status None, which queues it for
     * SendAnswersToServer, and raises the form's entry count. A null formData stores nothing; true
     * is returned either way.
     */
    public boolean SaveAnswerToDB(String formData, String GUID) {
        if (formData != null) {
            Long durationTime;
            // Elapsed time since Global.StartEntryTime in milliseconds; if reading it throws, the
            // duration is recorded as 0.
            try {
                durationTime = System.currentTimeMillis() - Global.StartEntryTime;
            } catch (Throwable e) {
                durationTime = 0L;
            }
            Answer answer = new Answer();
            answer.Answercontent = formData;
            answer.Formid = Global.CurrentFormId;
            answer.Userid = Global.UserId;
            answer.Date = new Date();
            answer.Status = EntryValidationStatus.None.getValue();
            answer.Uniqueid = GUID;
            answer.Otherinfo = "";
            answer.Durationtime = durationTime;
            // Location comes from the GPSTracker singleton at save time.
            answer.Latitudeloc = GPSTracker.getInstance(null).getLatitude();
            answer.Longitudeloc = GPSTracker.getInstance(null).getLongitude();
            // Saved only when the current user is linked to Global.CurrentFormId; otherwise the
            // entry is dropped without any message.
            Userform userForm = UserFormService.GetUserForm(answer.Formid, answer.Userid);
            if (userForm != null) {
                AnswerService.AddAnswer(answer);
                // The entry count goes up here and the send count goes up on a successful upload,
                // so the gap between them is the number still pending for that form.
                userForm.Entrycount = userForm.Entrycount + 1;
                UserFormService.UpdateUserForm(userForm);

                Global.Controller().GetUserFormVM();
                Global.FormEntryCounterMustBeUpdate = true;
                RefreshFormListUI(formListActivity);
            }
        }
        return true;
    }

    /**
     * Counts by loading the matching answers and taking the list size.
     */
    public int GetAnswerSize(EntryValidationStatus status, boolean equal) {
        List<Answer> answers = AnswerService.GetAnswers(status, equal);
        return answers.size();
    }

    /**
     * Uploads every answer still at status None. Answers for forms missing from ActiveUserFormList
     * are marked FormDeleted and never sent. That list holds only forms with all files downloaded,
     * so answers for a form still downloading are marked the same way.
     */
    public boolean SendAnswersToServer() {
        List<Answer> answers = AnswerService.GetAnswers(EntryValidationStatus.None, true);
        // With nothing pending, each form's send count is set to its entry count, so the counters
        // line up even after answers were discarded.
        if (answers.size() == 0) {
            List<Userform> userForms = UserFormService.GetUserForms(Global.UserId);
            for (Userform userForm : userForms) {
                if (userForm.Entrycount != userForm.Sendcount) {
                    userForm.Sendcount = userForm.Entrycount;
                    UserFormService.UpdateUserForm(userForm);
                }
            }
        }

        // An exception from one answer leaves this loop and the rest of the cycle; the remaining
        // answers wait for the next run.
        for (Answer answer : answers) {
            boolean formIsActive = false;
            for (FormViewModel formViewModel : Global.ActiveUserFormList) {
                if (formViewModel.FormId.equals(answer.Formid)) {
                    formIsActive = true;
                    break;
                }
            }
            if (formIsActive == true)
                SendThisAnswerToServer(answer);
            else {
                // FormDeleted is not None, so these answers drop out of later queries unless
                // SendAllDataToserver(true) resets them.
                answer.Status = EntryValidationStatus.FormDeleted.getValue();
                AnswerService.UpdateAnswer(answer);
            }
        }
        return true;
    }

    /**
     * Sends one answer when online. On success or a duplicate, the local copy is removed and the
     * send count is raised. Any other server status is stored on the answer and shown as a toast.
     * Always returns true; an answer with null content is left alone.
     */
    public boolean SendThisAnswerToServer(Answer answer) {
        if (answer.Answercontent == null) {
            return true;
        }

        Boolean updateFormUIlist = false;
        // Offline, nothing happens and the answer stays at None for the next cycle.
        if (Global.IsOnline == true) {
            // The stored content must be a flat JSON object; content Gson cannot read as a map of
            // strings throws out to the cycle's catch in TryToSendRecive.
            Map<String, String> values = new Gson().fromJson(answer.Answercontent, new TypeToken<HashMap<String, String>>() {
            }.getType());

            // The answer date is sent in UTC with no zone suffix, for example 2024-01-31T09:05:00.
            SimpleDateFormat lv_formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            lv_formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
            String lv_dateFormateInUTC = lv_formatter.format(answer.Date);

            values.put("AnswerDate", lv_dateFormateInUTC);

            values.put("AnswerUniqueId", answer.Uniqueid);
            values.put("AnswerUserId", answer.Userid);
            values.put("AnswerOtherInfo", answer.Otherinfo);
            values.put("AnswerLongitudeLoc", Double.toString(answer.Longitudeloc));
            values.put("AnswerLatitudeLoc", Double.toString(answer.Latitudeloc));
            values.put("DurationTimeLong", Long.toString(answer.Durationtime)); // مده زمان واقعی -میلی ثانیه
            values.put("AndroidVersion", Global.AndroidVersion);
            values.put("AppVersion", Global.AppVersion);
            try {
                long millis = answer.Durationtime;
                // The duration is broken into hours, minutes and seconds, with hours taken modulo
                // 24. Example: 3725000 ms gives 01:02:05, while 90000000 ms (25 hours) gives
                // 01:00:00.
                long second = (millis / 1000) % 60;
                long minute = (millis / (1000 * 60)) % 60;
                long hour = (millis / (1000 * 60 * 60)) % 24;

                String durationTimeFormatted = String.format("%02d:%02d:%02d", hour, minute, second);
                values.put("DurationTime", durationTimeFormatted);

            } catch (Exception ex) {
                values.put("DurationTime", "00:00:00");
            }

            Userform userForm = UserFormService.GetUserForm(answer.Formid, answer.Userid);
            if (userForm != null) {
                // Sent only when the user is still linked to the form; otherwise the answer stays
                // at None and is tried again each cycle.
                EntryValidationStatus entryStatus = FormAPI.SendAnswersToServer(values);

                // A duplicate means the server already has this answer, so it counts as delivered
                // and the local copy is deleted.
                if (entryStatus == EntryValidationStatus.None || entryStatus == EntryValidationStatus.FormDuplicateAnswer) { // DuplicateAnswer
                    userForm.Sendcount = userForm.Sendcount + 1;
                    UserFormService.UpdateUserForm(userForm);
                    AnswerService.DeleteAnswer(answer.getId());
                    updateFormUIlist = true;
                } else {
                    // A stored non-None status keeps the answer out of the pending query, so it is
                    // not retried automatically.
                    AnswerService.UpdateStatus(answer.getId(), entryStatus);
                    final String Errormessage = entryStatus.name();
                    formListActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast toast = Toast.makeText(loginActivity, Errormessage, Toast.LENGTH_SHORT);
                            toast.show();
                        }
                    });
                }
                if (updateFormUIlist) {
                    Global.Controller().GetUserFormVM();
                    Global.FormSendCounterMustBeUpdate = true;
                    RefreshFormListUI(formListActivity);
                }
            }
        }
        return true;
    }

    /**
     * Global.AnswerFilesList is an in-memory staging list: SaveFormBlobFileToSD adds to it,
     * SaveAnswerFilesListToDB persists and clears it, and ClearAnswerFile discards it without
     * saving.
     */
    public void AddNewAnswerFile(Answerfile af) {
        Global.AnswerFilesList.add(af);
    }

    public void ClearAnswerFile() {
        Global.AnswerFilesList.clear();
    }

    /**
     * Persists each staged file record for the upload task, then clears the list so nothing is
     * added twice.
     */
    public void SaveAnswerFilesListToDB() {
        for (Answerfile af : Global.AnswerFilesList) {
            AnswerFileService.AddAnswerFile(af);
        }
        ClearAnswerFile();
    }

    /**
     * A plain re-entry flag for SendAllAnswerFilesToServer; the single-thread executor already
     * runs the scheduled uploads one at a time.
     */
    private boolean SendingAnswerFileIsBusy = false;

    /**
     * Uploads every stored answer file. A successful upload removes its database row and deletes
     * the file on disk; a failed one stays for the next 15-second run.
     */
    public void SendAllAnswerFilesToServer() {
        List<Answerfile> answerFiles = AnswerFileService.GetAllAnswerFile();
        // Global.FileForSend is updated with the pending count even when an upload pass is already
        // running.
        Global.FileForSend = answerFiles.size();
        if(Global.FileForSend > 0 && !SendingAnswerFileIsBusy) {
            SendingAnswerFileIsBusy = true;
            for (Answerfile af : answerFiles) {
                boolean status = FormAPI.SendAnswerFileToServer(af);
                if (status == true) {
                    // The row id is narrowed from long to int for the delete call.
                    AnswerFileService.DeleteAnswerFile((int) af.getId().longValue());
                    File file = new File(af.Filename);
                    file.delete();
                }
            }
            SendingAnswerFileIsBusy = false;
        }
    }


    /**
     * These fields share their names with the service classes. In expressions a variable hides a
     * type of the same name, so calls such as UserService.GetUser go through these interface-typed
     * instances.
     */
    private IUserService UserService = new UserService();
    private IFormService FormService = new FormService();
    private IUserFormService UserFormService = new UserFormService();
    private IFormFileService FormFileService = new FormFileService();
    private IAnswerFileService AnswerFileService = new AnswerFileService();
    private IAnswerService AnswerService = new AnswerService();
    private IAppSettingService AppSettingService = new AppSettingService();


    /**
     * Builds view models only for linked forms whose files are all downloaded, and replaces
     * Global.ActiveUserFormList. SendAnswersToServer and ShowActivityAfterScreenSaverIntrupt read
     * that list to decide which forms count as active.
     */
    public List<FormViewModel> GetUserFormVM() {
        List<Userform> userForms = UserFormService.GetUserForms(Global.UserId);
        List<FormViewModel> formVMList = new ArrayList();
        for (Userform userForm : userForms) {
            Form form = FormService.GetForm(userForm.Formid);
            // A form without a row or still downloading is left out, which hides it from the list
            // and from answer uploads.
            if (form != null && form.Downloadedallfile) {
                FormViewModel formVm = new FormViewModel();
                formVm.FormId = form.Formid;
                formVm.EntryCount = userForm.Entrycount;
                formVm.FormName = form.Formname;
                formVm.SendCount = userForm.Sendcount;
                formVm.ThanksMessage = form.Thankmessage;
                formVm.Version = form.Version;
                formVm.Quotaversion = form.Quotaversion;

                formVMList.add(formVm);
            }
        }
        // The list object is replaced rather than changed in place, so readers holding the old
        // list keep a stable snapshot.
        Global.ActiveUserFormList = formVMList;
        return formVMList;
    }

    /**
     * In kiosk mode, restarts the system UI service through a shell and waits for it, then sets
     * HideActionbarStatusInKioskMode and exits the app; outside kiosk mode it does nothing.
     */
    public void ShowActionBar() throws IOException, InterruptedException {
        if (Global.KioskMode == true) {
            Process mSuProcess;

            // Commands go to the shell's standard input, and the final exit line lets waitFor
            // return.
            mSuProcess = Runtime.getRuntime().exec("sh");

            DataOutputStream mSuDataOutputStream = new DataOutputStream(mSuProcess.getOutputStream());
            mSuDataOutputStream.writeBytes("am startservice -n com.android.systemui/.SystemUIService\n");
            mSuDataOutputStream.writeBytes("exit\n");
            mSuDataOutputStream.close();
            mSuProcess.waitFor();

            // Exit the app after restoring the system UI
            Global.HideActionbarStatusInKioskMode = true;
            // ApplicationExit ends the process, so nothing after this call runs.
            ApplicationExit();
        }
    }

    /**
     * In kiosk mode, runs a root command through su that calls the activity service with a
     * transaction code chosen by Android version.
     */
    public void HideActionBar() throws IOException, InterruptedException {
        if (Global.KioskMode == true) {
            try {
                String ProcID = "79";

                // The code is 42 on ICE_CREAM_SANDWICH or later and 79 on older versions.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    ProcID = "42";
                }

                // Only exceptions, such as a missing su binary, lead to the message below; the
                // command's exit code is not checked.
                Process proc = Runtime.getRuntime().exec(new String[]{"su", "-c", "service call activity " + ProcID + " s16 com.android.systemui"});
                proc.waitFor();

            } catch (Exception ex) {
                // Shown when the root command cannot be run, telling the user that kiosk mode
                // needs root.
                ShowMessage(loginActivity, "توجه", "اجرای حالت کیوسک به روت نیاز دارد");
            }
        }
    }

}
