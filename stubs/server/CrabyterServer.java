// A stand-in for the app's server, which cannot be had. It keeps all of its state
// (users, tokens, verification codes, added studies, uploads, read messages) in memory
// and answers the app's API calls and pages, for runs and tests on this machine only.
// Studies, messages, doctor tools and CTCAE codes come from seed.json; no users are seeded.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileOutputStream;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CrabyterServer {

    static final String AUTH_ERROR = "登录已失效，请重新登录";
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    static final DateTimeFormatter READ_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

    /** A registered doctor. */
    static class User {
        String username, password, realName = "", mobile = "", email = "", hospitalName = "",
                deptName = "", title = "", sex = "", customerCode;
        final Set<Integer> addedStudies = new HashSet<>();
        final Map<Integer, String> readTimes = new HashMap<>();   // message id -> read time
    }

    /** A plain HTTP answer: status, content type and body. */
    static class Reply {
        final int status; final String type; final byte[] body;
        Reply(int status, String type, byte[] body) { this.status = status; this.type = type; this.body = body; }
        static Reply json(JsonElement e) { return text("application/json; charset=utf-8", GSON.toJson(e)); }
        static Reply text(String type, String s) { return new Reply(200, type, s.getBytes(StandardCharsets.UTF_8)); }
        static Reply status(int status) { return new Reply(status, "text/plain; charset=utf-8", new byte[0]); }
    }

    // seed data
    final JsonObject seed;
    final List<JsonObject> studies = new ArrayList<>();
    final List<JsonObject> messages = new ArrayList<>();
    final List<JsonObject> tools = new ArrayList<>();           // top level, folders hold "Children"
    final List<JsonObject> ctcae = new ArrayList<>();

    // state
    final List<User> users = new ArrayList<>();
    final Map<String, User> tokens = new HashMap<>();
    final Map<String, String> codes = new HashMap<>();           // mobile -> last code sent
    final List<String> sms = new ArrayList<>();
    final Map<Integer, Integer> patientCounters = new HashMap<>();
    final Map<String, Set<String>> sigs = new HashMap<>();        // "study/patient/file" -> issued sigs
    final Map<String, byte[]> uploads = new HashMap<>();
    final Map<String, JsonObject> imageInfos = new LinkedHashMap<>();
    int nextCustomer = 1;

    private final SecureRandom random = new SecureRandom();
    private final HttpServer http;
    private final ExecutorService executor = Executors.newFixedThreadPool(4);

    private CrabyterServer(int port) throws IOException {
        seed = loadSeed();
        for (JsonElement e : seed.getAsJsonArray("studies")) studies.add(e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("messages")) messages.add(e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("tools")) tools.add(e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("ctcae")) ctcae.add(e.getAsJsonObject());
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(executor);
    }

    public static CrabyterServer start(int port) {
        try {
            CrabyterServer server = new CrabyterServer(port);
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("cannot start the stand-in on port " + port, e);
        }
    }

    public int port() { return http.getAddress().getPort(); }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) {
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("crabyter.port", 8089);
        CrabyterServer server = start(port);
        System.out.println("Crabyter stand-in listening on http://127.0.0.1:" + server.port());
    }

    public synchronized List<String> smsLog() { return new ArrayList<>(sms); }

    public synchronized byte[] uploadedFile(String studyId, String patientCode, String fileName) {
        byte[] b = uploads.get(studyId + "/" + patientCode + "/" + fileName);
        return b == null ? null : b.clone();
    }

    private static JsonObject loadSeed() throws IOException {
        InputStream in = CrabyterServer.class.getResourceAsStream("/seed.json");
        if (in == null) in = Files.newInputStream(Paths.get("stubs", "seed.json"));   // run from the source tree
        try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(r).getAsJsonObject();
        }
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            reply = route(ex, body);
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = new Reply(500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private synchronized Reply route(HttpExchange ex, byte[] body) {
        String path = ex.getRequestURI().getPath();
        String method = ex.getRequestMethod();
        String host = ex.getRequestHeaders().getFirst("Host");
        if (host == null || host.isEmpty()) host = "127.0.0.1:" + port();
        if (path.startsWith("/api/")) {
            JsonObject req;
            try {
                JsonElement e = body.length == 0 ? null : JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
                req = e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
            } catch (RuntimeException e) {
                return Reply.json(error("请求格式错误"));
            }
            return api(path.substring(5), req, ex.getRequestHeaders().getFirst("Authorization"), host);
        }
        if (path.startsWith("/upload/") && (method.equals("PUT") || method.equals("POST"))) {
            return upload(path.substring(8), Pages.query(ex.getRequestURI().getRawQuery()).get("sig"), body);
        }
        if (method.equals("GET")) return Pages.page(this, path, Pages.query(ex.getRequestURI().getRawQuery()), host);
        return Reply.status(404);
    }

    private Reply upload(String rest, String sig, byte[] body) {
        Set<String> issued = sigs.get(rest);
        if (sig == null || issued == null || !issued.contains(sig)) return Reply.status(403);
        uploads.put(rest, body);
        return Reply.status(200);
    }

    // ---------------------------------------------------------------- API

    private Reply api(String name, JsonObject req, String authorization, String host) {
        switch (name) {   // calls that need no sign-in
            case "getcode": return Reply.json(getCode(str(req, "MobileNumber")));
            case "ValidateUser": return Reply.json(checkRegistration(inner(req, "RegisterItem"), false));
            case "Register": return Reply.json(checkRegistration(inner(req, "RegisterItem"), true));
            case "Login": return Reply.json(login(str(req, "Username"), str(req, "Password")));
            case "getuserinfo": {
                User u = tokens.get(str(req, "Token"));
                return Reply.json(u != null && u.username.equals(str(req, "Username")) ? loginItem(u) : error(AUTH_ERROR));
            }
            case "getuserbymobile": {
                User u = userByMobile(str(req, "MobileNumber"));
                return u == null ? Reply.text("application/json; charset=utf-8", "null") : Reply.json(loginItem(u));
            }
            case "Forgetpd": return Reply.json(forgetPassword(str(req, "MobileNumber"), str(req, "ValidationCode")));
            default: break;
        }
        boolean known = List.of("ChangePd", "UpdateUser", "ChangeMobile", "ModifyMobile", "UnBindMobile",
                "getstudy", "getAvailableStudies", "AddStudy", "GetImageCategories", "GetNextPatientCode",
                "GetPresignedUri", "RegisterImageInfo", "GetUploadInfo", "GetMessage", "GetMessageDetail",
                "GetTool", "GetctcaeCode").contains(name);
        if (!known) return Reply.status(404);
        User user = signedIn(authorization);
        if (user == null) return Reply.json(error(AUTH_ERROR));
        return UserCalls.call(this, user, name, req, host);
    }

    private User signedIn(String authorization) {
        if (authorization == null) return null;
        int colon = authorization.lastIndexOf(':');
        if (colon < 0) return null;
        User u = tokens.get(authorization.substring(colon + 1).trim());
        return u != null && u.username.equals(authorization.substring(0, colon).trim()) ? u : null;
    }

    private JsonObject getCode(String mobile) {
        if (mobile.isEmpty()) return error("手机号为空");
        String code = digits(6);
        codes.put(mobile, code);
        sendSms(mobile, "验证码 " + code);
        return ok("");
    }

    private JsonObject checkRegistration(JsonObject item, boolean create) {
        String username = str(item, "Username"), mobile = str(item, "Mobile");
        if (!codeMatches(mobile, str(item, "ValidationCode"))) return error("验证码错误");
        if (userByMobile(mobile) != null) return error("该手机号已注册");
        if (username.isEmpty()) return error("用户名为空");
        if (userByName(username) != null) return error("用户名已存在");
        if (!create) return ok("");
        if (str(item, "Password").isEmpty()) return error("密码为空");
        User u = new User();
        u.username = username;
        u.password = str(item, "Password");
        u.mobile = mobile;
        u.sex = str(item, "Sex");
        updateProfile(u, item);
        u.customerCode = String.format("C%04d", nextCustomer++);
        users.add(u);
        codes.remove(mobile);
        return ok(username);
    }

    /** Copies the editable profile fields present in a RegisterItem. */
    void updateProfile(User u, JsonObject item) {
        if (has(item, "RealName")) u.realName = str(item, "RealName");
        if (has(item, "Email")) u.email = str(item, "Email");
        if (has(item, "HospitalName")) u.hospitalName = str(item, "HospitalName");
        if (has(item, "DeptName")) u.deptName = str(item, "DeptName");
        if (has(item, "Title")) u.title = str(item, "Title");
    }

    private JsonObject login(String username, String password) {
        User u = userByName(username);
        if (u == null || password.isEmpty() || !u.password.equals(password)) return error("用户名或密码错误");
        String token = hex(16);
        tokens.put(token, u);
        return ok(token);
    }

    private JsonObject forgetPassword(String mobile, String code) {
        if (!codeMatches(mobile, code)) return error("验证码错误");
        User u = userByMobile(mobile);
        if (u == null) return error("该手机号未绑定");
        codes.remove(mobile);
        u.password = digits(6);
        sendSms(mobile, "新密码 " + u.password);
        return ok("");
    }

    // ---------------------------------------------------------------- helpers

    static JsonObject loginItem(User u) {
        JsonObject o = new JsonObject();
        o.addProperty("Username", u.username);
        o.addProperty("RealName", u.realName);
        o.addProperty("Mobile", u.mobile);
        o.addProperty("Email", u.email);
        o.addProperty("HospitalName", u.hospitalName);
        o.addProperty("DeptName", u.deptName);
        o.addProperty("Title", u.title);
        o.addProperty("Sex", u.sex);
        o.addProperty("CustomerCode", u.customerCode);
        return o;
    }

    static JsonObject ok(String message) { return callResult(1, message, ""); }
    static JsonObject error(String message) { return callResult(0, "", message); }

    private static JsonObject callResult(int result, String message, String error) {
        JsonObject o = new JsonObject();
        o.addProperty("CallResult", result);
        o.addProperty("ResultMessage", message);
        o.addProperty("ErrorMessage", error);
        return o;
    }

    void sendSms(String mobile, String text) {
        String line = "SMS to " + mobile + ": " + text;
        sms.add(line);
        System.out.println(line);
    }

    boolean codeMatches(String mobile, String code) {
        return !mobile.isEmpty() && !code.isEmpty() && code.equals(codes.get(mobile));
    }

    User userByName(String username) {
        for (User u : users) if (u.username.equals(username)) return u;
        return null;
    }

    User userByMobile(String mobile) {
        if (mobile.isEmpty()) return null;
        for (User u : users) if (mobile.equals(u.mobile)) return u;
        return null;
    }

    JsonObject study(Integer id) {
        if (id != null) for (JsonObject s : studies) if (s.get("Id").getAsInt() == id) return s;
        return null;
    }

    JsonObject tool(Integer id) {
        if (id == null) return null;
        for (JsonObject t : tools) {
            if (t.get("Id").getAsInt() == id) return t;
            for (JsonElement c : children(t)) if (c.getAsJsonObject().get("Id").getAsInt() == id) return c.getAsJsonObject();
        }
        return null;
    }

    static JsonArray children(JsonObject tool) {
        return tool.has("Children") ? tool.getAsJsonArray("Children") : new JsonArray();
    }

    String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(random.nextInt(10));
        return sb.toString();
    }

    String hex(int bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes; i++) sb.append(String.format("%02x", random.nextInt(256)));
        return sb.toString();
    }

    static String now() { return LocalDateTime.now().withNano(0).format(READ_TIME); }
    static String today() { return LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE); }

    static String encode(String s) { return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20"); }

    /** The object under the given name when the request wraps it, else the request itself. */
    static JsonObject inner(JsonObject req, String name) {
        JsonElement e = req.get(name);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : req;
    }

    static boolean has(JsonObject o, String name) { return o.has(name) && !o.get(name).isJsonNull(); }

    /** A field as trimmed text; "" when missing or null. */
    static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? "" : e.getAsString().trim();
    }

    /** A field (number or numeric text) as an int; null when missing, null or not a number. */
    static Integer integer(JsonObject o, String name) {
        try {
            String s = str(o, name);
            if (s.isEmpty()) return null;
            double d = Double.parseDouble(s);   // also takes 3.0, as a Map-built request may send it
            return d == Math.rint(d) ? (int) d : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static JsonElement nullable(String s) { return s == null ? JsonNull.INSTANCE : new JsonPrimitive(s); }
}
