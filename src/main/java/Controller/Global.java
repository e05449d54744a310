/*
 * Holds the app's shared state in static fields and derives local file paths and server URLs from
 * it. Every path method starts with the stored start path, so SetApplicationStartPath must run
 * before any of them; otherwise they return rooted fragments such as "/ePollForms/". The URL
 * methods build on the fixed default server address, and several choose a kiosk or tablet endpoint
 * from KioskMode each time they are called, so changing that flag changes later results.
 * Controller() hands out one lazily created Controller that every caller shares.
 */
package Controller;

import Model.DB.Answerfile;
import Model.Enum.LayoutSize;
import Model.Enum.UserStatus;
import Model.View.FormViewModel;

import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;

import java.util.ArrayList;
import java.util.List;

public class Global {
    /**
     * Answer file records held in one static list that all callers share, so a change made
     * anywhere is seen everywhere; it starts empty.
     */
    public static List<Answerfile> AnswerFilesList = new ArrayList<Answerfile>();
    public static int FileForSend = 0;
    public static Boolean WinnerIsShow = false;
    public static long WinnerCode = 0;
    public static long WinnerCodeTMP = 0;
    public static String applicationStartPath = "";

    public static boolean FormEntryIsShow = false;
    public static int ReciveTimerIntervalDefault = 3000;
    public static String ServerBaseAddressDefault = "https://app.survey.example";
    public static Boolean HaveLicenseDefault = false;

    public static int ScreenSaverTimeDefault = 6;
    /**
     * Starts true with an empty cache, so the first check treats the screen saver image as
     * changed; the winner message flag and cache below start the same way.
     */
    public static boolean ScreenSaverChanged = true;
    public static BitmapDrawable ScreenSaverCache = null;

    public static boolean WinnerMessageChanged = true;
    public static BitmapDrawable WinnerMessageCache = null;

    public static LayoutSize DisplayLayoutSize = LayoutSize.Large;

    public static Boolean FirstRun = true;
    public static Boolean KioskMode = true;
    public static Boolean AutoLogin = true;
    public static Boolean HideActionbarStatusInKioskMode = true;
    public static Boolean HideFormListActionbar = true;
    public static int TaskId = 0;

    /**
     * Live settings start as copies of the *Default fields, which are declared above so Java's
     * textual static initialisation order has already set them.
     */
    public static Boolean HaveLicense = HaveLicenseDefault;
    public static Boolean ActivityFocused = true;
    /**
     * These fields have no initialiser and stay null until assigned; unboxing a null Boolean in a
     * condition throws NullPointerException.
     */
    public static Boolean FormListMustBeUpdate;
    public static Boolean FormSendCounterMustBeUpdate;
    public static Boolean FormEntryCounterMustBeUpdate;
    public static List<FormViewModel> ActiveUserFormList;
    public static String DeviceId;

    public static int ReciveTimerInterval = ReciveTimerIntervalDefault;
    public static String ServerBaseAddress = ServerBaseAddressDefault;
  public static int ScreenSaverTime = ScreenSaverTimeDefault;
    public static int Zoom = 0;

    public static String AppDBName = "AndroidDB.db";

    public static String AppVersion ="";
    public static String AndroidVersion = "";    
    public static String NewAppVersion = "";
    public static Boolean ServerFilesSize = true;
    public static boolean DownloadingApp = false;
    public static int DownloadCounter = 0;

    public static String UserName;
    public static String Password;
    public static String FirstName;
    public static String LastName;
    public static String BearerToken;
    public static UserStatus UserStatus;
    public static String UserId;

    public static String IPAddress;
    public static Long StartEntryTime;
    public static Boolean IsOnline;
    public static Long CurrentFormId;

    public static Typeface FontYekanBold;
    public static Typeface FontRobotoLight;

    public static int ScreenHeight;
    public static int ScreenWidth;

    /**
     * Reads the same field as applicationStartPath() below; both return the initial empty value
     * until SetApplicationStartPath is called.
     */
    public static String ApplicationStartPath() {
        return applicationStartPath;
    }

    public static void SetApplicationStartPath(String Value) {
        applicationStartPath = Value;
    }

    /**
     * With a start path of "/data/app", returns "/data/app/ePollForms/"; the two image folders
     * below nest under this one.
     */
    public static String HTMLFilePath(){
        return ApplicationStartPath() + "/ePollForms/";
    }
    
    public static String ImageFilePath(){
        return ApplicationStartPath() + "/ePollForms/Image/";
    }
    
    public static String AnswerImageFilePath(){
        return ApplicationStartPath() + "/ePollForms/AnswerImage/";
    }
    
    public static String ImageFilePathWithOutBase() {
        return "Image/";
    }

    /**
     * Joins the start path and the database file name with a slash, so "/data/app" gives
     * "/data/app/AndroidDB.db".
     */
    public static String AppDBAddress(){
        return applicationStartPath()+ "/"+AppDBName;
    }


    public static String applicationStartPath(){
        return  applicationStartPath;
    }

    // Always the default address, not the configurable ServerBaseAddress field
    public static String ServerBaseAddress(){
        return ServerBaseAddressDefault;
    }

    /**
     * Versioned API root used by the UserForm and User endpoints; the Answer and Form endpoints
     * below append to the bare server address instead.
     */
    public static String WebApiServiceBaseAddress() {
        return ServerBaseAddress() + "/api/v1";
    }

    public static String WebApiGetDeviceSetting(){
        return WebApiServiceBaseAddress() + "/UserForm/GetDeviceSetting";
    }

    public static String WebApiGetCurrentUserAddress(){
        return WebApiServiceBaseAddress()  + "/User/GetCurrentUser";
    }

    public static String WebApiGetCurrentUserFormAddress() {
        // KioskMode is a Boolean, so a null value here throws NullPointerException on unboxing;
        // the same holds in the next two methods.
        if (KioskMode) {
            return WebApiServiceBaseAddress() + "/UserForm/GetCurrentUserForms";
        } else {
            return WebApiServiceBaseAddress() + "/UserForm/GetTabletCurrentUserForms";
        }
    }
    
    public static String WebApiEntryAddress() {
        if (KioskMode) {
            return ServerBaseAddress() + "/Answer/KioskAppEntry/";
        } else {
            return ServerBaseAddress() + "/Answer/TabletAppEntry/";
        }
    }

    public static String WebApiGetFormHtmlFileAddress() {
        if (KioskMode) {
            return ServerBaseAddress() + "/Answer/KioskAndroidAppGetForm/";
        } else {
            return ServerBaseAddress() + "/Answer/TabletAppGetForm/";
        }
    }

    public static String WebApiGetFormFilesAddress() {
        return WebApiServiceBaseAddress() + "/UserForm/GetFileAsync/";
    }

    public static String WebApiGetSpecialFilesAddress() {
        return WebApiServiceBaseAddress() + "/UserForm/GetSpecialFileAsync/";
    }

    public static String WebApiGetUploadFilesAddress() {
        return ServerBaseAddress() + "/Form/UploadAnswerFile/";
    }

    /**
     * Local folder that holds the screen saver, winner message and form list images named by the
     * next three methods.
     */
    public static String WinnerScreenFolderAddress() {
        return applicationStartPath() + "/UserForm";
    }

    public static String ScreenSaverImageAddress(){
        return applicationStartPath()+ "/UserForm/screensaver.gif";
    }
    public static String WinnerMessageImageAddress(){
        return applicationStartPath()+ "/UserForm/winnermessage.gif";
    }
    public static String FormListImageAddress() {
        return applicationStartPath() + "/UserForm/FormList.png";
    }


    /**
     * Created on the first Controller() call and returned on every later call; nothing here resets
     * it.
     */
    private static Controller controller;
    public static Controller Controller() {
        if (controller != null)
            return controller;
        else
            controller = new Controller();
        return controller;
    }

}
