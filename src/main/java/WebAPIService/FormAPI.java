/*
 * Talks to the web API for forms: it downloads the device's form list, each form's HTML page and
 * the files that page uses, and posts answers and answer files. Every download first clears
 * Global.IsOnline and sets it again only when the server returns data, so a failure leaves it
 * false. GetFormHtmlFile rewrites the page so scripts, styles and images load from app assets and
 * local folders, writes the page to disk and returns the image names. Its img tags then point at
 * Global.ImageFilePath() plus each name, the same place GetFormFile writes a downloaded name.
 */
package WebAPIService;

import Controller.Global;

import Model.DB.Answerfile;
import Model.DB.Form;
import Model.DTO.DeviceDTO;
import Model.Enum.EntryValidationStatus;
import Model.Enum.LayoutSize;
import Model.Enum.LicenseStatus;
import Model.Enum.UserStatus;

import android.util.Base64;
import android.util.Log;

import com.google.common.base.Strings;
import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class FormAPI  {


    public static DeviceDTO GetCurrentUserForms() {
        try {

            // Cleared first; it turns true only once the reply has parsed up to the forms array,
            // and the catch clears it again if a later field fails.
            Global.IsOnline = false;
            String result = WebApiComunication.get(Global.WebApiGetCurrentUserFormAddress(),Global.BearerToken);
            // An empty reply marks the user as ValidInDataBase and returns null instead of a DTO.
            if(!result.equals("")) {
                JSONObject jsonRootObject = new JSONObject(result);
                DeviceDTO dvModelDTO = new DeviceDTO();
                dvModelDTO.Forms = new ArrayList<Form>();
                SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

                String dateSettingLastUpdate = jsonRootObject.getString("settinglastupdate");
                dvModelDTO.SettingLastUpdate = f.parse(dateSettingLastUpdate);

                // The server sends the enum ordinal, e.g. 0 picks the first LicenseStatus
                // constant; an out-of-range number throws, and the method returns null.
                dvModelDTO.LicenseStatus = LicenseStatus.values()[jsonRootObject.getInt("licensestatus")];

                dvModelDTO.AppVersion = jsonRootObject.getString("appversion");
                // Boolean.parseBoolean gives true only for the text true, in any letter case;
                // anything else gives false.
                dvModelDTO.ServerFilesSize = Boolean.parseBoolean(jsonRootObject.getString("filessize"));

                // optJSONArray yields null when forms is absent or not an array; length() on that
                // null then throws, so the whole call returns null.
                JSONArray jsonArray = jsonRootObject.optJSONArray("forms");
                Global.IsOnline = true;

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = (JSONObject)jsonArray.get(i);
                    Form form = new Form();
                    form.Formid = jsonObject.getLong("formid");
                    form.Formname = jsonObject.getString("formname");
                    form.Status = jsonObject.getInt("status");
                    form.Version = jsonObject.getInt("version");
                    form.Quotaversion = jsonObject.getInt("quotaversion");

                    String createddate = jsonObject.getString("createddate");
                    if(createddate != "null")
                        form.Createddate = f.parse(createddate);

                    String modifieddate = jsonObject.getString("modifieddate");
                    if(modifieddate != "null")
                        form.Modifieddate = f.parse(modifieddate);

                    form.Maxvote = jsonObject.getInt("maxvote");


                    String begindate = jsonObject.getString("begindate");
                    if(begindate != "null")
                        form.Begindate = f.parse(begindate);

                    String enddate = jsonObject.getString("enddate");
                    if(enddate != "null")
                        form.Enddate = f.parse(enddate);

                    form.Thankmessage = jsonObject.getString("thankmessage");

                    form.Downloadedallfile = false;

                    dvModelDTO.Forms.add(form);
                }

                return  dvModelDTO;
            }
            else
            {
                Global.UserStatus = UserStatus.ValidInDataBase;
            }


        } catch (Throwable t) {
            Global.IsOnline = false;
        }
        return  null;
    }

    public static List<String> GetFormHtmlFile(String formId) {
        try {

            // Returns the image file names used by the page, or null when the reply is empty or
            // any step throws.
            Global.IsOnline = false;
            List<String> imgFilesList = new ArrayList<String>();

            //Set form id format to 6 digit for example 000035
            String StringFormId = Strings.padStart(formId, 6, '0')  ;
            //base64 encode formId
            byte[] b = StringFormId.getBytes("UTF-8");
            // The padded id is sent Base64-encoded at the end of the HTML address.
            String idBase64 = Base64.encodeToString(b, Base64.DEFAULT);
            String result = WebApiComunication.get(Global.WebApiGetFormHtmlFileAddress() + idBase64,Global.BearerToken);
            // Processing below runs only while UserStatus stays ValidInServer.
            Global.UserStatus = UserStatus.ValidInServer;

            if(result=="")
            {
                Global.UserStatus = UserStatus.ValidInDataBase;
            }

            if(Global.UserStatus  == UserStatus.ValidInServer )
            {
                Global.IsOnline = true;

                File folder = new File(Global.HTMLFilePath());
                // mkdir creates only the last folder level, so its parent must already exist.
                if (!folder.exists())   folder.mkdir();

                File file = new File(Global.HTMLFilePath()+formId);
                if (file.exists())   file.delete();

                String newhtml1 = result.replaceAll("/Scripts", "file:///android_asset/Scripts");
                String newhtml2 =  newhtml1.replaceAll("/Content", "file:///android_asset/Content");
                String newhtml3 =  newhtml2.replaceAll("/bundles", "file:///android_asset/Scripts/bundles");
                String newhtml4 =  newhtml3.replace("url(/Uploads/Images/", "url(" + Global.ImageFilePath());

                String newhtml5 =  newhtml4.replace("url(../img/", "url(" + Global.ImageFilePath());

                  // Every viewport scale of 1.3 in the page is replaced according to the zoom
                  // level. Zoom 0 picks by display size: Small and Noraml 1.0, Large 1.9, Xlarge
                  // 2.3. Zoom 1 to 5 give 0.7, 1.0, 1.3, 1.9 and 2.3. Zoom 6 keeps the initial 1.3
                  // but allows zooming up to 3.0. Any other value leaves 1.3.
                  if (Global.Zoom == 0) {
                      if(Global.DisplayLayoutSize == LayoutSize.Small)
                      {
                          newhtml5 = newhtml5.replaceAll("initial-scale=1.3", "initial-scale=1.0");
                          newhtml5 = newhtml5.replaceAll("maximum-scale=1.3", "maximum-scale=1.0");
                      }
                      else if(Global.DisplayLayoutSize == LayoutSize.Noraml) {
                          newhtml5 = newhtml5.replaceAll("initial-scale=1.3", "initial-scale=1.0");
                          newhtml5 = newhtml5.replaceAll("maximum-scale=1.3", "maximum-scale=1.0");
                      }
                      else  if(Global.DisplayLayoutSize == LayoutSize.Large)
                      {
                          newhtml5 = newhtml5.replaceAll("initial-scale=1.3", "initial-scale=1.9");
                          newhtml5 = newhtml5.replaceAll("maximum-scale=1.3", "maximum-scale=1.9");
                      }
                      else if(Global.DisplayLayoutSize == LayoutSize.Xlarge) {
                          newhtml5 = newhtml5.replaceAll("initial-scale=1.3", "initial-scale=2.3");
                          newhtml5 = newhtml5.replaceAll("maximum-scale=1.3", "maximum-scale=2.3");
                      }
                  }
                  else
                  if(Global.Zoom == 1) {
                      newhtml5 = newhtml5.replaceAll("initial-scale=1.3", "initial-scale=0.7");
                      newhtml5 = newhtml5.replaceAll("maximum-scale=1.3", "maximum-scale=0.7");
                  }
                  else if(Global.Zoom == 2) {
                      newhtml5 = newhtml5.replaceAll("initial-scale=1.3", "initial-scale=1.0");
                      newhtml5 = newhtml5.replaceAll("maximum-scale=1.3", "maximum-scale=1.0");
                  }
                  else if(Global.Zoom == 3) {
                      newhtml5 = newhtml5.replaceAll("initial-scale=1.3", "initial-scale=1.3");
                      newhtml5 = newhtml5.replaceAll("maximum-scale=1.3", "maximum-scale=1.3");
                  }
                  else if(Global.Zoom == 4) {
                      newhtml5 = newhtml5.replaceAll("initial-scale=1.3", "initial-scale=1.9");
                      newhtml5 = newhtml5.replaceAll("maximum-scale=1.3", "maximum-scale=1.9");
                  }
                  else if(Global.Zoom == 5) {
                      newhtml5 = newhtml5.replaceAll("initial-scale=1.3", "initial-scale=2.3");
                      newhtml5 = newhtml5.replaceAll("maximum-scale=1.3", "maximum-scale=2.3");
                  }
                  else if(Global.Zoom == 6) {
                      newhtml5 = newhtml5.replaceAll("initial-scale=1.3", "initial-scale=1.3");
                      newhtml5 = newhtml5.replaceAll("maximum-scale=1.3", "maximum-scale=3.0");
                  }

                Document doc = Jsoup.parse(newhtml5);

                // Each img is re-pointed at the local image folder by file name alone. For
                // example, src /Uploads/Images/a.png becomes Global.ImageFilePath() + a.png, and
                // a.png is added to the returned list. An empty src gives an empty name and is
                // left as it is.
                Elements images = doc.select("img");
                if(images!=null)
                {
                    // loop over images
                    for (Element image : images)
                    {
                        String src = image.attr("src");

                        //Add image file name to list
                        File sf = new File(src);
                        String fileName = sf.getName();
                        if (fileName != null) {
                            if (!fileName.isEmpty() ){
                                imgFilesList.add(fileName);
                                // Change Path
                                image.attr("src", Global.ImageFilePath() + fileName);
                            }
                        }
                    }
                }

                // The answer image folder is passed to page script as the value of a hidden input
                // with id AnswerImage.
                String answerImageAddress = "<input id='AnswerImage' type='hidden' value='"+ Global.AnswerImageFilePath()+"'/>";
                doc.body().append(answerImageAddress);

                // Only the first stylesheet link starting with the epoll prefix is renamed to the
                // fixed asset file. The epoll-rtl test comes first because those hrefs also start
                // with the plain epoll prefix.
                Elements links = doc.select("link");

                if(links!=null)
                {
                    for(Element link : links) {
                        String href = link.attr("href");
                        if (href.startsWith("file:///android_asset/Content/css/epoll-rtl")) {
                            link.attr("href" , "file:///android_asset/Content/css/epoll-rtl.css");
                            break;
                        }
                        else if (href.startsWith("file:///android_asset/Content/css/epoll")) {
                            link.attr("href", "file:///android_asset/Content/css/epoll.css");
                            break;
                        }
                    }
                }

                // Likewise, only the first modernizr bundle script is pointed at the single
                // modernizr.js asset.
                Elements Scripts = doc.select("script");
                if(Scripts!=null)
                {

                    for(Element Script : Scripts) {
                        String src =  Script.attr("src");
                        if (src.startsWith("file:///android_asset/Scripts/bundles/modernizr" )) {
                            Script.attr("src" , "file:///android_asset/Scripts/bundles/modernizr.js");
                            break;
                        }
                    }
                }

                //create new form file
                String newhtml = doc.outerHtml();

                // Guava Files.write replaces any existing content, storing the page as formId.html
                // in UTF-8.
                File newFile= new File(Global.HTMLFilePath(),formId + ".html");
                Files.write(newhtml, newFile, Charset.forName("UTF-8"));


                return imgFilesList;
            }
        } catch (Throwable t) {
            Global.IsOnline = false;
        }
        return  null;
    }

    public static Boolean GetFormFile(String FileName) {
        try {

            // Returns true only after the downloaded bytes are written; a null buffer, a rejected
            // name or an exception gives false, and IsOnline is already true for a rejected name.
            Global.IsOnline = false;

            byte[] buffer = WebApiComunication.GetStreamAsync(Global.WebApiGetFormFilesAddress() + FileName ,Global.BearerToken);
            if(buffer != null)
            {
                Global.IsOnline = true;

                File folder = new File(Global.ImageFilePath());
                if (!folder.exists())  folder.mkdir();

                File file = new File(Global.ImageFilePath() + FileName);
                // A name that resolves outside the image folder, e.g. ../x.png, is refused before
                // anything is deleted or written.
                if (!isInsideFolder(folder, file))  return  false;
                if (file.exists())   file.delete();

                Files.write(buffer, file);

                return  true;
            }
        } catch(Exception e){
            Global.IsOnline = false;
        }
        return  false;
    }

    /**
     * Compares canonical paths, so .. and symbolic links are resolved first. The trailing
     * separator keeps a sibling such as images2 from matching a folder named images. A path that
     * cannot be resolved throws IOException, which the catch in GetFormFile turns into false.
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException {
        String base = folder.getCanonicalPath();
        if (!base.endsWith(File.separator)) base = base + File.separator;
        return file.getCanonicalPath().startsWith(base);
    }

    public static Boolean GetSpecialFile(String FileName) {
        try {

            // Downloads one named special file. Only ScreenSaver.gif and WinnerMessage.gif are
            // stored: Global.WinnerScreenFolderAddress() is created first, then the file is
            // written to ScreenSaverImageAddress() or WinnerMessageImageAddress(). Any other name
            // returns false after downloading.
            Global.IsOnline = false;

            byte[] buffer = WebApiComunication.GetStreamAsync(Global.WebApiGetSpecialFilesAddress() + FileName ,Global.BearerToken);
            if(buffer != null)
            {
                Global.IsOnline = true;
                if(FileName == "ScreenSaver.gif")
                {
                    File folder = new File(Global.WinnerScreenFolderAddress());
                    if (!folder.exists())  folder.mkdir();

                    File file = new File(Global.ScreenSaverImageAddress());
                    if (file.exists())   file.delete();

                    Files.write(buffer, file);
                    return  true;
                }
                else
                if(FileName == "WinnerMessage.gif") {
                    File folder = new File(Global.WinnerScreenFolderAddress());
                    if (!folder.exists()) folder.mkdir();

                    File file = new File(Global.WinnerMessageImageAddress());
                    if (file.exists()) file.delete();

                    Files.write(buffer, file);
                    return true;
                }


            }
        } catch(Exception e){
            Global.IsOnline = false;
        }
        return  false;
    }

    public static EntryValidationStatus SendAnswersToServer(Map<String, String> formData) {
        // Error is the result for an empty reply, a reply naming no EntryValidationStatus
        // constant, or any exception.
        EntryValidationStatus entryStatus = EntryValidationStatus.Error;
        try {
            Global.IsOnline = false;

            String status = WebApiComunication.postAnswer(Global.WebApiEntryAddress(), formData,Global.BearerToken );
            if(status == "")
            {
                // An empty reply marks the user as ValidInDataBase and leaves IsOnline false.
                Global.UserStatus = UserStatus.ValidInDataBase;
                entryStatus = EntryValidationStatus.Error;
            }
            else
            {
                // valueOf needs the exact constant name; an unknown name throws before IsOnline is
                // set, so it stays false.
                entryStatus = EntryValidationStatus.valueOf(status);
                Global.IsOnline = true;
            }
        } catch(Exception e){
            Global.IsOnline = false;
            entryStatus = EntryValidationStatus.Error;
        }
        return  entryStatus;
    }

    /**
     * Posts one answer file and returns the post's result. It leaves Global.IsOnline untouched,
     * and on any exception it logs under the tag epoll and returns false.
     */
    public static Boolean SendAnswerFileToServer(Answerfile answerFile) {
        try {
            return WebApiComunication.post(Global.WebApiGetUploadFilesAddress(),Global.BearerToken, answerFile);
        } catch(Exception ex){
            Log.e("epoll", ex.toString());
            return  false;
        }
    }
}
