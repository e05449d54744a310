// Stand-in for the survey web server, which can't be had here.
// Tests and the app's start run it on a free 127.0.0.1 port over a data folder (default stubs/data).
package surveyserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.util.Base64;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class SurveyServer {
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final String[] FORM_KEYS = {"formid", "formname", "status", "version", "quotaversion",
            "createddate", "modifieddate", "maxvote", "begindate", "enddate", "thankmessage"};
    private static final Pattern BOUNDARY = Pattern.compile("(?i)boundary=(?:\"([^\"]+)\"|([^;\\s]+))");
    private static final Pattern FILENAME =
            Pattern.compile("(?i)content-disposition:[^\\r\\n]*;\\s*filename=(?:\"([^\"]*)\"|([^;\\r\\n]*))");

    private record Reply(int status, String type, byte[] body) {}

    private final File dataDir;
    private final JsonObject data;
    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, JsonObject> tokens = new ConcurrentHashMap<>();
    private final Map<String, Map<String, String>> answers = new HashMap<>();
    private final Map<Integer, Integer> answersPerForm = new HashMap<>();

    private SurveyServer(File dataDir) throws IOException {
        this.dataDir = dataDir;
        try (Reader reader = Files.newBufferedReader(new File(dataDir, "data.json").toPath(), UTF_8)) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    public static SurveyServer start(File dataDir) throws IOException {
        return new SurveyServer(dataDir);
    }

    public String baseAddress() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void handle(HttpExchange ex) {
        try {
            Reply reply;
            try {
                reply = route(ex);
            } catch (Exception e) {
                reply = text(500, "Internal error: " + e);
            }
            ex.getResponseHeaders().set("Content-Type", reply.type());
            ex.sendResponseHeaders(reply.status(), reply.body().length == 0 ? -1 : reply.body().length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(reply.body());
            }
        } catch (IOException ignored) {
            // the client went away
        } finally {
            ex.close();
        }
    }

    private Reply route(HttpExchange ex) throws IOException {
        String raw = ex.getRequestURI().getRawPath();
        String path = raw.length() > 1 && raw.endsWith("/") ? raw.substring(0, raw.length() - 1) : raw;
        String lower = path.toLowerCase(Locale.ROOT);
        boolean get = ex.getRequestMethod().equals("GET"), post = ex.getRequestMethod().equals("POST");
        if (post && lower.equals("/token")) return login(formFields(ex));

        String auth = ex.getRequestHeaders().getFirst("Authorization");
        boolean bearer = auth != null && auth.regionMatches(true, 0, "Bearer ", 0, 7);
        JsonObject user = bearer ? tokens.get(auth.substring(7).trim()) : null;
        if (user == null) return text(401, "Unauthorized");

        if (get) {
            switch (lower) {
                case "/api/v1/user/getcurrentuser":
                    return json(200, pick(user, "userid", "username", "firstname", "lastname"));
                case "/api/v1/userform/getcurrentuserforms", "/api/v1/userform/gettabletcurrentuserforms":
                    return json(200, userForms(user));
                case "/api/v1/userform/getdevicesetting":
                    return json(200, deviceSetting());
            }
            for (String prefix : new String[] {"/answer/kioskandroidappgetform/", "/answer/tabletappgetform/"}) {
                if (lower.startsWith(prefix)) return formPage(user, path.substring(prefix.length()));
            }
            if (lower.startsWith("/api/v1/userform/getfileasync/")) return dataFile("images", path.substring(30));
            if (lower.startsWith("/api/v1/userform/getspecialfileasync/")) return dataFile("special", path.substring(37));
        }
        if (post) {
            if (lower.equals("/answer/kioskappentry") || lower.equals("/answer/tabletappentry")) {
                return text(200, enter(formFields(ex)));
            }
            if (lower.equals("/form/uploadanswerfile")) return upload(ex);
        }
        return text(404, "Not Found");
    }

    private Reply login(Map<String, String> fields) {
        for (JsonElement element : data.getAsJsonArray("users")) {
            JsonObject user = element.getAsJsonObject();
            if (user.get("username").getAsString().equalsIgnoreCase(fields.getOrDefault("username", ""))
                    && user.get("password").getAsString().equals(fields.get("password"))) {
                byte[] bytes = new byte[32];
                random.nextBytes(bytes);
                String token = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
                tokens.put(token, user);
                JsonObject reply = new JsonObject();
                reply.addProperty("access_token", token);
                reply.addProperty("token_type", "bearer");
                return json(200, reply);
            }
        }
        JsonObject error = new JsonObject();
        error.addProperty("error", "invalid_grant");
        return json(400, error);
    }

    private JsonObject userForms(JsonObject user) {
        JsonObject settings = data.getAsJsonObject("settings");
        JsonObject reply = new JsonObject();
        reply.add("settinglastupdate", settings.get("lastupdate"));
        reply.addProperty("licensestatus", 0); // always 0: the stand-in never grants a licence
        reply.add("appversion", data.get("appversion"));
        reply.addProperty("filessize", data.get("filessize").getAsString());
        JsonArray forms = new JsonArray();
        for (JsonElement id : user.getAsJsonArray("forms")) {
            JsonObject form = findForm(id.getAsInt());
            if (form != null) forms.add(pick(form, FORM_KEYS));
        }
        reply.add("forms", forms);
        return reply;
    }

    private JsonObject deviceSetting() throws IOException {
        JsonObject reply = pick(data.getAsJsonObject("settings"),
                "kioskservercomunicationtime", "tabletservercomunicationtime", "kioskscreensavertime");
        reply.addProperty("screensavermd5", md5(new File(dataDir, "special/ScreenSaver.gif")));
        reply.addProperty("winnermessagemd5", md5(new File(dataDir, "special/WinnerMessage.gif")));
        reply.add("lastupdate", data.getAsJsonObject("settings").get("lastupdate"));
        return reply;
    }

    private Reply formPage(JsonObject user, String encodedId) throws IOException {
        int id;
        try {
            byte[] decoded = Base64.getMimeDecoder().decode(urlDecode(encodedId).trim());
            id = Integer.parseInt(new String(decoded, UTF_8).trim());
        } catch (IllegalArgumentException e) {
            return text(404, "Not Found");
        }
        boolean owned = false;
        for (JsonElement formId : user.getAsJsonArray("forms")) owned |= formId.getAsInt() == id;
        File page = new File(dataDir, "pages/" + id + ".html");
        if (!owned || findForm(id) == null || !page.isFile()) return text(404, "Not Found");
        return new Reply(200, "text/html; charset=utf-8", Files.readAllBytes(page.toPath()));
    }

    private Reply dataFile(String folder, String rawName) throws IOException {
        String name = urlDecode(rawName);
        File file = new File(new File(dataDir, folder), name);
        if (name.contains("/") || name.contains("\\") || name.contains("..") || !file.isFile()) {
            return text(404, "Not Found");
        }
        String lower = name.toLowerCase(Locale.ROOT);
        String type = lower.endsWith(".png") ? "image/png" : lower.endsWith(".gif") ? "image/gif"
                : lower.endsWith(".jpg") || lower.endsWith(".jpeg") ? "image/jpeg" : "application/octet-stream";
        return new Reply(200, type, Files.readAllBytes(file.toPath()));
    }

    private synchronized String enter(Map<String, String> fields) {
        JsonObject form = null;
        try {
            form = findForm(Integer.parseInt(fields.getOrDefault("FormId", "").trim()));
        } catch (NumberFormatException ignored) {
            // no usable FormId: treated like a deleted form
        }
        if (form == null) return "FormDeleted";
        if (form.get("status").getAsInt() != 0) return "FormNotActive";
        LocalDateTime now = LocalDateTime.now(), begin = date(form, "begindate"), end = date(form, "enddate");
        if (begin != null && begin.isAfter(now)) return "FormNotStarted";
        if (end != null && end.isBefore(now)) return "FormIsExpired";
        int formId = form.get("formid").getAsInt(), maxVote = form.get("maxvote").getAsInt();
        if (maxVote > 0 && answersPerForm.getOrDefault(formId, 0) >= maxVote) return "MaxVotesReached";
        String uniqueId = fields.get("AnswerUniqueId");
        if (uniqueId != null && answers.containsKey(uniqueId)) return "FormDuplicateAnswer";
        answers.put(uniqueId != null ? uniqueId : UUID.randomUUID().toString(), fields);
        answersPerForm.merge(formId, 1, Integer::sum);
        return "None";
    }

    private Reply upload(HttpExchange ex) throws IOException {
        String contentType = ex.getRequestHeaders().getFirst("Content-Type");
        Matcher boundary = BOUNDARY.matcher(contentType == null ? "" : contentType);
        if (!boundary.find()) return text(400, "No file part");
        String delimiter = "--" + (boundary.group(1) != null ? boundary.group(1) : boundary.group(2));
        // ISO-8859-1 maps every byte to one char, so the part bytes survive the round trip
        String body = new String(ex.getRequestBody().readAllBytes(), ISO_8859_1);
        for (String part : body.split(Pattern.quote(delimiter))) {
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd < 0) continue;
            Matcher filename = FILENAME.matcher(new String(part.substring(0, headEnd).getBytes(ISO_8859_1), UTF_8));
            if (!filename.find()) continue;
            String name = filename.group(1) != null ? filename.group(1) : filename.group(2).trim();
            name = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
            if (name.isEmpty() || name.equals(".") || name.equals("..")) continue;
            String content = part.substring(headEnd + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            byte[] bytes = content.getBytes(ISO_8859_1);
            Path folder = Files.createDirectories(new File(dataDir, "uploads").toPath());
            Files.write(folder.resolve(name), bytes);
            JsonObject reply = new JsonObject();
            reply.addProperty("filename", name);
            reply.addProperty("size", bytes.length);
            return json(200, reply);
        }
        return text(400, "No file part");
    }

    private JsonObject findForm(int id) {
        for (JsonElement form : data.getAsJsonArray("forms")) {
            if (form.getAsJsonObject().get("formid").getAsInt() == id) return form.getAsJsonObject();
        }
        return null;
    }

    private static JsonObject pick(JsonObject source, String... keys) {
        JsonObject result = new JsonObject();
        for (String key : keys) result.add(key, source.has(key) ? source.get(key) : JsonNull.INSTANCE);
        return result;
    }

    private static LocalDateTime date(JsonObject form, String key) {
        JsonElement value = form.get(key);
        return value == null || value.isJsonNull() ? null : LocalDateTime.parse(value.getAsString());
    }

    private static String md5(File file) throws IOException {
        if (!file.isFile()) return null;
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath())));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> formFields(HttpExchange ex) throws IOException {
        Map<String, String> fields = new LinkedHashMap<>();
        for (String pair : new String(ex.getRequestBody().readAllBytes(), UTF_8).split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq), value = eq < 0 ? "" : pair.substring(eq + 1);
            fields.put(URLDecoder.decode(key, UTF_8), URLDecoder.decode(value, UTF_8));
        }
        return fields;
    }

    // path segments: %xx escapes only, a literal '+' stays '+'
    private static String urlDecode(String segment) {
        return URLDecoder.decode(segment.replace("+", "%2B"), UTF_8);
    }

    private static Reply json(int status, JsonElement body) {
        return new Reply(status, "application/json; charset=utf-8", GSON.toJson(body).getBytes(UTF_8));
    }

    private static Reply text(int status, String body) {
        return new Reply(status, "text/plain; charset=utf-8", body.getBytes(UTF_8));
    }
}
