/*
 * Declares add, delete, update and a no-argument lookup for Appsetting records.
 */
package Service.Interface;

import Model.DB.Appsetting;

public interface IAppSettingService {

    Boolean AddAppSetting(Appsetting appsetting);

    Boolean DeleteAppSetting(int id);

    Appsetting GetAppSetting();

    Boolean UpdateAppSetting(Appsetting appsetting);
}
