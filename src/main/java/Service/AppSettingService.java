/*
 * Stores the application setting record and reads it back as one row. Add and update both just
 * save the record, and delete removes it by id if it exists. Each of these returns true.
 */
package Service;

import Model.DB.Appsetting;

import Service.Interface.IAppSettingService;

import java.util.List;

public class AppSettingService implements IAppSettingService {
    @Override
    public Boolean AddAppSetting(Appsetting appSetting) {
        SaveChanges(appSetting);
        return true;
    }

    @Override
    public Boolean UpdateAppSetting(Appsetting appSetting) {
        SaveChanges(appSetting);
        return true;
    }

    @Override
    public Boolean DeleteAppSetting(int id) {
        Appsetting appSetting = Appsetting.findById(Appsetting.class, id);
        if (appSetting != null) {
            appSetting.delete();
        }
        return true;
    }

    /**
     * Reads all rows with ID above 0 and returns the first in the order the query gives, or null
     * when there is no setting row yet.
     */
    @Override
    public Appsetting GetAppSetting() {
        List<Appsetting> appsettings = Appsetting.find(Appsetting.class, "ID > 0");
        if (appsettings.size() > 0) {
            return appsettings.get(0);
        }
        return null;
    }

    private void SaveChanges(Appsetting appSetting) {
        appSetting.save();
    }
}
