/*
 * Sugar ORM entity persisting the device's login and settings, with fields that mirror Global's
 * KioskMode, ReciveTimerInterval, ServerBaseAddress, HaveLicense, ScreenSaverTime and Zoom, plus a
 * last update date.
 */
package Model.DB;

import com.orm.SugarRecord;

import java.util.Date;

public class Appsetting extends SugarRecord {
    public String Username;
    public String Password;
    public String Bearertoken;
    public Boolean Kioskmode;
    public int Recivetimerinterval;
    public String Serverbaseaddress;

    public Date Lastupdate;
    public Boolean Havelicense;
    public int Screensavertime;
    public int Zoom;

    /**
     * Used by Sugar ORM when loading rows; Boolean fields then start null while int fields start
     * at zero.
     */
    public Appsetting() {
    }

    public Appsetting(String UserName, String Password, String BearerToken, Boolean KioskMode, int ReciveTimerInterval, String ServerBaseAddress, Date LastUpdate, Boolean HaveLicense, int Screensavertime, int Zoom) {
        this.Username = UserName;
        this.Password = Password;
        this.Bearertoken = BearerToken;
        this.Kioskmode = KioskMode;
        this.Recivetimerinterval = ReciveTimerInterval;
        this.Serverbaseaddress = ServerBaseAddress;
        this.Lastupdate = LastUpdate;
        this.Havelicense = HaveLicense;
        this.Screensavertime = Screensavertime;
        this.Zoom = Zoom;
    }

}
