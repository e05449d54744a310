/*
 * Fetches the device settings from the web API with the bearer token and maps the JSON reply into
 * a DeviceSettingDTO, recording in Global.IsOnline whether a usable reply arrived.
 */
package WebAPIService;

import Controller.Global;

import Model.DTO.DeviceSettingDTO;

import java.text.SimpleDateFormat;

import org.json.JSONObject;

public  class DeviceAPI {


    public static DeviceSettingDTO GetDeviceSetting() {
        try {
            // Cleared first, so an empty reply or any exception leaves it false, and null is then
            // returned.
            Global.IsOnline = false;

            String result = WebApiComunication.get(Global.WebApiGetDeviceSetting(), Global.BearerToken);

            if(!result.equals("")) {
                // Dates are parsed in the device's default time zone.
                SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

                // Set before the fields are parsed; a missing key or bad date throws, and the
                // catch clears it again.
                Global.IsOnline = true;
                JSONObject jsonRootObject = new JSONObject(result);
                DeviceSettingDTO dvModelDTO = new DeviceSettingDTO();

                dvModelDTO.KioskServerComunicationTime= jsonRootObject.getInt("kioskservercomunicationtime");
                dvModelDTO.TabletServerComunicationTime= jsonRootObject.getInt("tabletservercomunicationtime");
                dvModelDTO.KioskScreenSaverTime= jsonRootObject.getInt("kioskscreensavertime");
                dvModelDTO.ScreenSaverMD5= jsonRootObject.getString("screensavermd5");
                dvModelDTO.WinnerMessageMD5= jsonRootObject.getString("winnermessagemd5");


                String dateLastUpdate = jsonRootObject.getString("lastupdate");
                dvModelDTO.LastUpdate = f.parse(dateLastUpdate);


                return  dvModelDTO;

            }




        } catch (Throwable t) {
            Global.IsOnline = false;
        }
        return null;
    }
}
