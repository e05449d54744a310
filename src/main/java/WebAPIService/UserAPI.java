package WebAPIService;

import Controller.Global;

import Model.DB.User;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Sign-in calls. Each resets IsOnline first and sets it again once the server answered.
 */
public class UserAPI {

    /**
     * The token reply's body, or "" when the server refused the user or could not be reached.
     */
    public static String UserAutentication(String userName, String password) {
        Global.IsOnline = false;
        Map<String, String> fields = new LinkedHashMap<String, String>();
        fields.put("grant_type", "password");
        fields.put("username", userName);
        fields.put("password", password);
        try {
            String result = WebApiComunication.postAnswer(Global.ServerBaseAddress() + "/token", fields, null);
            Global.IsOnline = true;
            return result;
        } catch (Throwable t) {
            return "";
        }
    }

    /**
     * The signed-in user's info, or null on any failure.
     */
    public static User GetUserInfo() {
        try {
            Global.IsOnline = false;
            String result = WebApiComunication.get(Global.WebApiGetCurrentUserAddress(), Global.BearerToken);
            Global.IsOnline = true;
            if (result.equals(""))
                return null;
            JSONObject jsonRootObject = new JSONObject(result);
            User user = new User();
            user.Userid = jsonRootObject.getString("userid");
            user.Username = jsonRootObject.getString("username");
            user.Firstname = jsonRootObject.getString("firstname");
            user.Lastname = jsonRootObject.getString("lastname");
            return user;
        } catch (Throwable t) {
            return null;
        }
    }
}
