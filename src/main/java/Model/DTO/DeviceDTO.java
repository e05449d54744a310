/*
 * Plain data carrier for device state: settings update time, license status, a list of Form
 * entities, app version and a flag.
 */
package Model.DTO;

import Model.DB.Form;
import Model.Enum.LicenseStatus;

import java.util.Date;
import java.util.List;

public class DeviceDTO {
    public Date SettingLastUpdate;
    public LicenseStatus LicenseStatus;
    public List<Form> Forms;
    public String AppVersion;
    public Boolean ServerFilesSize;
}
