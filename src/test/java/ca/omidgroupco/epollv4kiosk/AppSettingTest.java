package ca.omidgroupco.epollv4kiosk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import Controller.Global;
import Model.DB.Appsetting;

import org.robolectric.RuntimeEnvironment;

import com.orm.SugarApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppSettingTest {

    @Test
    public void firstRunCreatesTheSettingsRow() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof SugarApp);
        assertNull(Global.Controller().GetAppSettingData());

        Global.Controller().LoadAppSettingData();

        Appsetting row = Global.Controller().GetAppSettingData();
        assertEquals("setting", row.Username);
        assertEquals(Global.ReciveTimerIntervalDefault, row.Recivetimerinterval);
        assertEquals(Global.KioskMode, row.Kioskmode);
    }
}
