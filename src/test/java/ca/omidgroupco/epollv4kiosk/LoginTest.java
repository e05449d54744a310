/*
 * Calls Controller.CheckUser directly and checks the status it returns, the rows and Global fields
 * it leaves, and the toast it shows. The online cases reach the local survey server, which answers
 * a wrong password with an invalid_grant error. The offline case stops that server after a first
 * online login, so the stored user is all that remains to check against. The last test needs no
 * server: it stores a tenant-style user name in the settings row and reloads it to see how the
 * address and user name are derived.
 */
package ca.omidgroupco.epollv4kiosk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import Controller.Global;
import Model.DB.Appsetting;
import Model.DB.User;
import Model.Enum.UserStatus;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Job 2: Controller.CheckUser against the server stand-in, online and offline. */
public class LoginTest extends AppTestBase {

    @Test
    public void onlineLoginStoresTheUserAndTheSettingsRow() throws Exception {
        startApp();
        assertEquals(UserStatus.ValidInServer, Global.Controller().CheckUser(USER, PASSWORD, true));
        stopTimers();

        // The user row is found by Global.UserId and holds the server's user id and the typed
        // name. The settings row keeps the name as well.
        User user = User.find(User.class, "USERID=?", Global.UserId).get(0);
        assertEquals("3f2b8c1e-7d4a-4e9b-a6c2-5b1d0e9f8a47", user.Userid);
        assertEquals(USER, user.Username);
        assertNotNull(Global.BearerToken);
        assertEquals(USER, Global.Controller().GetAppSettingData().Username);
        assertEquals("ارتباط با سرور برقرار است", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wrongPasswordIsRefused() {
        startApp();
        assertEquals(UserStatus.NotValid, Global.Controller().CheckUser(USER, "wrong", true));
        assertEquals("نام کاربری و یا رمز عبور اشتباه است", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutTheServerAStoredUserLogsInOffline() throws Exception {
        startApp();
        // A first online login is needed so the user exists in the local database before the
        // server is stopped.
        Global.Controller().CheckUser(USER, PASSWORD, true);
        stopTimers();
        server.stop();

        // With the server stopped, the same credentials pass against the stored user, IsOnline
        // becomes false and the offline toast appears.
        assertEquals(UserStatus.ValidInDataBase, Global.Controller().CheckUser(USER, PASSWORD, true));
        stopTimers();
        assertEquals(Boolean.FALSE, Global.IsOnline);
        assertEquals("ارتباط با سرور برقرار نیست\n فعالیت کاربر به صورت Offline است", ShadowToast.getTextOfLatestToast());

        // A user name that was never stored is refused offline, with a toast different from the
        // wrong-password one.
        assertEquals(UserStatus.NotValid, Global.Controller().CheckUser("stranger", PASSWORD, true));
        assertEquals("ارتباط با سرور برقرار نیست \n کاربر در بانک اطلاعات Offline اعتبار ندارد", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aTenantUserNamePointsTheServerAddressAtThatTenant() {
        // startApp is not needed here. The settings row is loaded, given a user name in
        // tenant/user form, saved, and loaded again so that the loader parses it.
        Appsetting appsetting = Global.Controller().LoadAppSettingData();
        appsetting.Username = "Acme/kiosk";
        Global.Controller().SetAppSettingData(appsetting);

        Global.Controller().LoadAppSettingData();

        // The part before the slash, lowercased, becomes the host's first label, and the part
        // after it becomes Global.UserName.
        assertEquals("https://acme.tenant-server.example", Global.ServerBaseAddress());
        assertEquals(USER, Global.UserName);
    }
}
