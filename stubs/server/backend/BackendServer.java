/*
 * Stand-in for the app's backend (the hosts on ports 9501 and 9901 that the app's URLs name), which cannot be
 * had. A small in-memory HTTP server on the JDK's com.sun.net.httpserver: the app reaches it through the JVM's
 * proxy setting (http.proxyHost/http.proxyPort), so it receives absolute request URIs and routes on their path,
 * whatever host and port the URL names. It keeps accounts, tokens and codes in memory and answers in the JSON
 * shape each caller parses ({"code":200,"result":{"statusCode":1,"data":...}}). The SMS gateway is a device:
 * codes are random per number, printed and readable through smsCode(). Seed data: seed.json beside this file.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class BackendServer {

    /** One request: its path, its query and form parameters, and the caller's account if a token names one. */
    public static class Req {
        public String method;
        public String path;
        public final Map<String, String> params = new HashMap<>();
        public byte[] body;
        public String contentType;

        public String get(String k) {
            return params.get(k);
        }

        public int getInt(String k, int dflt) {
            try {
                return Integer.parseInt(params.get(k).trim());
            } catch (Exception e) {
                return dflt;
            }
        }
    }

    public interface Route {
        JsonObject handle(Req r);
    }

    /** An account as the backend stores it. */
    public static class User {
        public int userId;
        public String handNum, mobile, password, name, petName = "", headImgUrl = "", thumbHeadImg = "";
        public String introduction = "", placeAddress = "", birthAddress = "", realName = "", imUserSign;
        public int sex = 1, star = 1, isValiated, sharePermission = 1, recommendUser;
        public long birthday;
        public int birthPlaceProvinceId, birthPlaceCityId, birthPlaceCountryId;
        public int voice = 1, vibration = 1, disturb = 0, applyLogout;
    }

    private static BackendServer running;

    private final HttpServer http;
    private final Map<String, Route> routes = new HashMap<>();
    private final Random random = new Random();
    final JsonObject seed;

    public final Map<Integer, User> users = new LinkedHashMap<>();
    public final Map<String, Integer> tokens = new ConcurrentHashMap<>();
    /** Last code sent per "mobile|scene", and numbers whose code was checked, per "mobile|scene". */
    final Map<String, String> codes = new ConcurrentHashMap<>();
    public final Map<String, Boolean> checked = new ConcurrentHashMap<>();
    private final Map<String, String> lastCodes = new ConcurrentHashMap<>();
    private int nextUserId = 10001;

    public BackendServer() throws IOException {
        seed = JsonParser.parseReader(new InputStreamReader(
                BackendServer.class.getResourceAsStream("seed.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::serve);
        accountRoutes();
        fileRoutes();
        // Each area's endpoints, in a class of its own beside this one (install(BackendServer) adds its routes).
        CommunityRoutes.install(this);
        ChatRoutes.install(this);
        FamilyRoutes.install(this);
        FriendRoutes.install(this); // after Family's: wraps its profile and create/relation
        MediaRoutes.install(this);
        WalletRoutes.install(this);
        SettingsRoutes.install(this); // last: its /api/im/sendMsg is the one in force
    }

    /** Starts a server on a free port of this machine and points the JVM's HTTP proxy at it. */
    public static synchronized BackendServer start() throws IOException {
        if (running == null) {
            running = new BackendServer();
            running.http.start();
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(running.port()));
        return running;
    }

    public static BackendServer get() {
        return running;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void route(String path, Route route) {
        routes.put(path, route);
    }

    /** The handler on a path (null if none), so an area can wrap it. */
    public Route routeOf(String path) {
        return routes.get(path);
    }

    /** The last SMS code this "gateway" sent to a number (null if none). */
    public String smsCode(String mobile) {
        return lastCodes.get(mobile);
    }

    /** Publishes a newer (or older) Android version, as the operators would. */
    public synchronized void setAndroidVersion(int version, String versionName, int upgrade) {
        JsonObject a = seed.getAsJsonObject("version").getAsJsonObject("Android");
        a.addProperty("version", version);
        a.addProperty("versionName", versionName);
        a.addProperty("upgrade", upgrade);
    }

    // ---- replies ----

    public static JsonObject ok(Object data) {
        return reply(200, 1, data);
    }

    public static JsonObject fail(String message) {
        return reply(200, 0, message);
    }

    public static JsonObject reply(int code, int statusCode, Object data) {
        JsonObject result = new JsonObject();
        result.addProperty("statusCode", statusCode);
        result.add("data", toJson(data));
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.add("result", result);
        return o;
    }

    static JsonElement toJson(Object data) {
        if (data instanceof JsonElement) return (JsonElement) data;
        return new Gson().toJsonTree(data);
    }

    public User user(Req r) {
        String token = r.get("token");
        Integer id = token == null ? null : tokens.get(token);
        return id == null ? null : users.get(id);
    }

    // ---- the account endpoints ----

    private void accountRoutes() {
        route("/api/system/setting", r -> ok(seed.get("setting")));
        route("/api/app/uptodate", r -> ok(seed.get("version")));
        route("/api/location", r -> {
            int parent = r.getInt("locationId", 0);
            JsonArray out = new JsonArray();
            for (JsonElement e : seed.getAsJsonArray("locations")) {
                if (e.getAsJsonObject().get("parentId").getAsInt() == parent) out.add(e);
            }
            return ok(out);
        });
        route("/api/verify/code", r -> {
            String mobile = r.get("mobile");
            int scene = r.getInt("scene", 1);
            if (mobile == null || !mobile.matches("1[3-9][0-9]{9}")) return fail("手机号码不正确");
            boolean known = byMobile(mobile) != null;
            if (scene == 1 && known && r.get("token") == null) return fail("该手机号已注册");
            if (scene == 2 && !known) return fail("该手机号未注册");
            String code = String.format("%06d", random.nextInt(1000000));
            codes.put(mobile + "|" + scene, code);
            lastCodes.put(mobile, code);
            checked.remove(mobile + "|" + scene);
            System.out.println("[sms] to " + mobile + ": " + code);
            return ok("发送成功");
        });
        route("/api/user/check/code", r -> {
            String key = r.get("mobile") + "|" + r.getInt("scene", 1);
            String code = codes.get(key);
            if (code == null || !code.equals(r.get("code"))) return fail("验证码错误");
            checked.put(key, true);
            return ok("验证成功");
        });
        route("/api/user/register", r -> {
            String mobile = r.get("mobile");
            if (!checked.containsKey(mobile + "|1")) return fail("请先验证手机号");
            if (byMobile(mobile) != null) return fail("该手机号已注册");
            String name = r.get("name");
            if (name == null || name.trim().isEmpty()) return fail("请输入昵称");
            User u = new User();
            synchronized (this) {
                u.userId = nextUserId++;
                u.handNum = String.valueOf(80000000 + u.userId);
                users.put(u.userId, u);
            }
            u.mobile = mobile;
            u.name = name;
            u.imUserSign = UUID.randomUUID().toString();
            u.birthPlaceProvinceId = r.getInt("birthPlaceProvinceId", 0);
            u.birthPlaceCityId = r.getInt("birthPlaceCityId", 0);
            u.birthPlaceCountryId = r.getInt("birthPlaceCountryId", 0);
            u.birthAddress = placeName(u.birthPlaceProvinceId) + placeName(u.birthPlaceCityId)
                    + placeName(u.birthPlaceCountryId);
            User referrer = byAccount(r.get("recommendUser"));
            if (referrer != null) u.recommendUser = referrer.userId;
            checked.remove(mobile + "|1");
            com.tencent.imsdk.IMBackend.addUser(String.valueOf(u.userId), u.name, u.headImgUrl);
            JsonObject data = new JsonObject();
            data.addProperty("token", newToken(u));
            data.addProperty("handNum", u.handNum);
            return ok(data);
        });
        route("/api/user/set/password", r -> {
            User u = user(r);
            if (u == null) return fail("登录已失效");
            String error = passwordError(r.get("password"), r.get("notpassword"), 6, 12);
            if (error != null) return fail(error);
            u.password = r.get("password");
            return ok("密码设置成功");
        });
        route("/api/user/login", r -> {
            User u = byAccount(r.get("account"));
            if (u == null || u.password == null || !u.password.equals(r.get("password"))) {
                return fail("账号或密码错误");
            }
            JsonObject data = profile(u);
            data.addProperty("token", newToken(u));
            data.addProperty("imUserSign", u.imUserSign);
            data.addProperty("isIm", 1);
            return ok(data);
        });
        route("/api/user/app/setting", r -> {
            User u = user(r);
            if (u == null) return fail("登录已失效");
            JsonObject data = new JsonObject();
            data.addProperty("voice", u.voice);
            data.addProperty("vibration", u.vibration);
            data.addProperty("disturb", u.disturb);
            return ok(data);
        });
        route("/api/user/handnum", r -> {
            User u = byMobile(r.get("mobile"));
            if (u == null || !checked.containsKey(u.mobile + "|2")) return fail("请先验证手机号");
            return ok(u.handNum);
        });
        route("/api/user/forgot/password", r -> {
            User u = byAccount(r.get("handNum"));
            if (u == null || !checked.containsKey(u.mobile + "|2")) return fail("请先验证手机号");
            String error = passwordError(r.get("password"), r.get("notpassword"), 6, 20);
            if (error != null) return fail(error);
            u.password = r.get("password");
            checked.remove(u.mobile + "|2");
            return ok("密码修改成功");
        });
        route("/api/user/profile", r -> {
            User u = user(r);
            if (u == null) return fail("登录已失效");
            if ("1".equals(r.get("field"))) return ok(u.applyLogout);
            if ("1".equals(r.get("type"))) {
                User other = users.get(r.getInt("userId", -1));
                return other == null ? fail("用户不存在") : ok(profile(other));
            }
            return ok(profile(u));
        });
    }

    /** Stored uploads by name; served back under /files/. */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();

    /** POST /api/image/upload (multipart, part "file") -> {"file": url}; GET /files/<name> serves it back. */
    private void fileRoutes() {
        route("/api/image/upload", r -> {
            byte[] data = multipartFile(r, "file");
            if (data == null) return fail("没有文件");
            String name = UUID.randomUUID().toString().replace("-", "") + "_" + r.get("filename");
            files.put(name, data);
            JsonObject o = new JsonObject();
            o.addProperty("file", "http://203.0.113.10:9901/files/" + name);
            return o;
        });
    }

    /** The bytes of one part of a multipart/form-data body (its filename goes to params "filename"). */
    static byte[] multipartFile(Req r, String part) {
        String type = r.contentType;
        if (type == null || !type.contains("boundary=")) return null;
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        String body = new String(r.body, StandardCharsets.ISO_8859_1);
        for (String section : body.split(java.util.regex.Pattern.quote(boundary))) {
            int head = section.indexOf("\r\n\r\n");
            if (head < 0 || !section.substring(0, head).contains("name=\"" + part + "\"")) continue;
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"")
                    .matcher(section.substring(0, head));
            r.params.put("filename", m.find() ? new String(m.group(1).getBytes(StandardCharsets.ISO_8859_1),
                    StandardCharsets.UTF_8) : "file");
            String content = section.substring(head + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            return content.getBytes(StandardCharsets.ISO_8859_1);
        }
        return null;
    }

    String passwordError(String password, String again, int min, int max) {
        if (password == null || password.length() < min || password.length() > max) return "密码长度不规范";
        if (!password.equals(again)) return "两次密码不一致";
        return null;
    }

    /** What other areas add to every profile from their own state (e.g. the wallet's money and tickets). */
    public final java.util.List<java.util.function.BiConsumer<User, JsonObject>> profileParts = new java.util.ArrayList<>();

    /** The profile as the login (MemberProfileBean) and the profile readers (MineBean) parse it. */
    public JsonObject profile(User u) {
        JsonObject o = new JsonObject();
        o.addProperty("userId", u.userId);
        o.addProperty("handNum", u.handNum);
        o.addProperty("mobile", u.mobile);
        o.addProperty("nickName", u.name);
        o.addProperty("name", u.name);
        o.addProperty("petName", u.petName);
        o.addProperty("headImgUrl", u.headImgUrl);
        o.addProperty("thumbHeadImg", u.thumbHeadImg);
        o.addProperty("sex", u.sex == 2 ? "女" : "男");
        o.addProperty("birthday", u.birthday == 0 ? null : u.birthday); // epoch seconds; null when never set
        o.addProperty("star", u.star);
        o.addProperty("introduction", u.introduction);
        o.addProperty("placeAddress", u.placeAddress);
        o.addProperty("birthAddress", u.birthAddress);
        o.addProperty("isValiated", u.isValiated);
        o.addProperty("realName", u.realName);
        o.addProperty("sharePermission", u.sharePermission);
        for (java.util.function.BiConsumer<User, JsonObject> part : profileParts) part.accept(u, o);
        return o;
    }

    public String newToken(User u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u.userId);
        return token;
    }

    public synchronized User byMobile(String mobile) {
        for (User u : users.values()) if (u.mobile != null && u.mobile.equals(mobile)) return u;
        return null;
    }

    /** An account named by its mobile number or its handNum. */
    public synchronized User byAccount(String account) {
        if (account == null) return null;
        for (User u : users.values()) {
            if (account.equals(u.mobile) || account.equals(u.handNum)) return u;
        }
        return null;
    }

    String placeName(int id) {
        for (JsonElement e : seed.getAsJsonArray("locations")) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("id").getAsInt() == id) return o.get("name").getAsString();
        }
        return "";
    }

    // ---- HTTP ----

    private void serve(HttpExchange ex) throws IOException {
        Req r = new Req();
        try {
            URI uri = ex.getRequestURI();
            r.method = ex.getRequestMethod();
            r.path = uri.getRawPath();
            parse(uri.getRawQuery(), r.params);
            r.body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            r.contentType = type;
            if (r.path.startsWith("/files/") && files.containsKey(uri.getPath().substring(7))) {
                byte[] data = files.get(uri.getPath().substring(7));
                ex.sendResponseHeaders(200, data.length);
                try (OutputStream os = ex.getResponseBody()) {
                    os.write(data);
                }
                return;
            }
            if (type == null || !type.startsWith("multipart/")) {
                parse(new String(r.body, StandardCharsets.UTF_8), r.params);
            }
            Route route = routes.get(r.path);
            JsonObject out;
            int status = 200;
            if (route == null) {
                status = 404;
                out = reply(404, 0, "no such endpoint: " + r.path);
            } else {
                synchronized (this) {
                    out = route.handle(r);
                }
            }
            send(ex, status, out.toString());
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, reply(500, 0, String.valueOf(e)).toString());
        }
    }

    private static void send(HttpExchange ex, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    /** k=v&k2=v2 as the app sends it: values are not URL-encoded, so only %XX escapes are decoded. */
    static void parse(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            into.put(pair.substring(0, eq), percentDecode(pair.substring(eq + 1)));
        }
    }

    static String percentDecode(String s) {
        if (s.indexOf('%') < 0) return s;
        StringBuilder sb = new StringBuilder();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '%' && i + 2 < s.length() && Character.digit(s.charAt(i + 1), 16) >= 0
                    && Character.digit(s.charAt(i + 2), 16) >= 0) {
                bytes.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
                continue;
            }
            sb.append(new String(bytes.toByteArray(), StandardCharsets.UTF_8)).append(c);
            bytes.reset();
        }
        return sb.append(new String(bytes.toByteArray(), StandardCharsets.UTF_8)).toString();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
