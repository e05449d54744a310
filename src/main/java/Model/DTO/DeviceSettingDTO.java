/*
 * Plain data carrier for device settings: kiosk winner rules, server communication times for kiosk
 * and tablet, MD5 strings for two images, the kiosk screen saver time and an update date.
 */
package Model.DTO;

import java.util.Date;

public class DeviceSettingDTO {
    public int DeviceSettingId;
    public int KioskWinnerByCount;
    public int KioskWinnerByDay;
    public String AppVersion;
    public int KioskServerComunicationTime;
    public int TabletServerComunicationTime;
    public String WinnerMessageMD5;
    public String ScreenSaverMD5;
    public String UserId;
    public int KioskScreenSaverTime;
    public Date LastUpdate;
}
