// Stand-in for the SDK's HTTP backend: test code only, never shipped in the app.
package com.belbevo.stub.backend;

import com.belbevo.sdk.util.CipherUtil;
import com.belbevo.sdk.util.CryptoUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the SDK's HTTP backend (test code only, it never ships in the app).
 * Listens on 127.0.0.1, speaks the SDK's protocol through its own CipherUtil/CryptoUtils and knows the
 * apps listed in stubs/backend/apps.json (or the file in system property belbevo.stub.apps).
 * Run alone: {@code main(port)}, 0 = any free port; the base URL is printed.
 */
public final class StubBackend {
    /** Server codes of ordinary refusals, which the client shows with their message in a dialog. */
    public static final int UNKNOWN_APP = 40001, BAD_CIPHER = 40002, BAD_TOKEN = 40003, BAD_PARAM = 40004,
            NOT_FOUND = 40005, UNPAID = 40006, BAD_CAPTCHA = 40007, FEATURE_OFF = 40008;
    /** An order refused until real-name: the client's 35101-35199 range opens its real-name screen. */
    public static final int REAL_NAME_NEEDED = 35101;
    /** Size of every generated download file. */
    public static final int FILE_SIZE = 300000;
    private static final String FILES = "files/";
    private static final Map<String, String> ROUTES = new HashMap<>();
    /** Init fields copied as they are from an app's settings. */
    private static final String[] INIT_KEYS = {"showFloatMenu", "enableOwnPay", "enableUserTransfer",
            "enableAntiAddiction", "antiAddictionHt", "currencyRatio", "currencyName", "tel", "h5GameUrl",
            "payCallbackUrl", "reportMonitorData", "useMainDomain", "channel"};

    static {
        String[] r = ("init GET activation POST user/login POST order POST pay/type GET user/role/log POST "
                + "user/heartbeat/anti GET order/state GET pay/tencent/balance POST pay/tencent/consume POST "
                + "pay/huawei/confirm POST user/transfer/captcha POST user/transfer/register/mobile POST "
                + "user/transfer/register/account POST user/transfer/account/reset PUT "
                + "user/transfer/account/bind PUT").split(" ");
        for (int i = 0; i < r.length; i += 2) {
            ROUTES.put(r[i], r[i + 1]);
        }
    }

    private final JSONObject defaults;
    private final JSONObject apps;
    private final Map<String, String> akByApp = new HashMap<>();
    /** token -> {appId, openId, guest} */
    private final Map<String, JSONObject> users = new HashMap<>();
    /** orderNo -> {appId, amount, state}; state 1 = waiting, 2 = paid */
    private final Map<String, JSONObject> orders = new HashMap<>();
    private JSONObject lastOrder;
    private JSONObject lastRoleLog;
    private final Map<String, String> captchas = new HashMap<>();
    /** transfer accounts: userId -> {username, password, mobile} */
    private final Map<Long, JSONObject> accounts = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private long serial;
    /** "METHOD /path" of the last API request */
    private volatile String lastCall;
    /** path -> number of API requests answered */
    private final Map<String, Integer> callCounts = new java.util.concurrent.ConcurrentHashMap<>();
    /** path -> query params of its last API request */
    private final Map<String, Map<String, String>> lastQueries = new java.util.concurrent.ConcurrentHashMap<>();
    /** Test hooks for /files/ downloads (not pages): a pause after each 8 KB block, and an HTTP status to fail with. */
    private volatile long fileDelayMs;
    private volatile int fileErrorStatus;
    private HttpServer server;
    private ExecutorService pool;
    private String baseUrl;

    /** Reads the settings file. */
    public StubBackend() throws IOException, JSONException {
        File file = new File(System.getProperty("belbevo.stub.apps", "stubs/backend/apps.json"));
        JSONObject settings = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        defaults = settings.getJSONObject("defaults");
        apps = settings.getJSONObject("apps");
    }

    public static void main(String[] args) throws Exception {
        StubBackend backend = new StubBackend();
        System.out.println(backend.start(args.length > 0 ? Integer.parseInt(args[0]) : 0));
        // Worker threads are daemons, so the main thread keeps the process alive.
        Thread.currentThread().join();
    }

    /** Starts listening on 127.0.0.1 (port 0 = any free port); returns the base URL, ending in "/". */
    public synchronized String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-backend");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", this::handle);
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        return baseUrl;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            pool.shutdownNow();
            server = null;
        }
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    /** Sets one setting of an app (null = back to the default); an unknown appId becomes a new app. */
    public synchronized void setAppSetting(String appId, String key, Object value) {
        try {
            JSONObject app = apps.optJSONObject(appId);
            if (app == null) {
                app = new JSONObject();
                apps.put(appId, app);
            }
            app.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** A test's own call: the order counts as paid from now on. */
    public synchronized void markPaid(String orderNo) {
        try {
            orders.get(orderNo).put("state", 2);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** The body of the last order request, with the orderNo given to it; null before any. */
    public synchronized JSONObject getLastOrder() {
        return lastOrder;
    }

    /** A test's own call: every later download of a file pauses this long after each 8 KB block (0 = none). */
    public void setFileDelay(long millis) {
        fileDelayMs = millis;
    }

    /** A test's own call: every later download of a file fails with this HTTP status (0 = serve it). */
    public void setFileError(int status) {
        fileErrorStatus = status;
    }

    /** "METHOD /path" of the last API request (e.g. "GET /init"), or null before any. */
    public String getLastCall() {
        return lastCall;
    }

    /** The query params of the last API request to this path (e.g. "activation"), or null before any. */
    public Map<String, String> getLastQuery(String path) {
        return lastQueries.get(path);
    }

    /** How many API requests to this path (e.g. "user/heartbeat/anti") were answered so far. */
    public int getCallCount(String path) {
        Integer n = callCounts.get(path);
        return n == null ? 0 : n;
    }

    /** The body of the last role log, with the createTime answered to it; null before any. */
    public synchronized JSONObject getLastRoleLog() {
        return lastRoleLog;
    }

    /** The last captcha "sent" to this mobile, or null. */
    public synchronized String getCaptcha(String mobile) {
        return captchas.get(mobile);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring(1);
            String method = ROUTES.get(path);
            if (path.isEmpty()) {
                // The SDK probes the bare base URL for reachability.
                send(ex, 200, "text/plain", "ok");
            } else if (path.startsWith(FILES)) {
                serveFile(ex, path.substring(FILES.length()));
            } else if (method == null) {
                send(ex, 404, "text/plain", "not found");
            } else if (!method.equals(ex.getRequestMethod())) {
                send(ex, 405, "text/plain", "method not allowed");
            } else {
                api(ex, path);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    private void api(HttpExchange ex, String path) throws Exception {
        String appId = ex.getRequestHeaders().getFirst("ai");
        String pi = ex.getRequestHeaders().getFirst("pi");
        Map<String, String> raw = split(ex.getRequestURI().getRawQuery());
        byte[] bodyBytes = read(ex.getRequestBody());
        String key = null;
        int code = 0;
        String msg = "ok";
        Object data = null;
        synchronized (this) {
            JSONObject app = appId == null ? null : apps.optJSONObject(appId);
            boolean init = "init".equals(path) || "activation".equals(path);
            try {
                if (app == null || !str(app, "packetId").equals(pi)) {
                    throw new ApiError(UNKNOWN_APP, "unknown app");
                }
                key = init ? CryptoUtils.hash(appId + "|" + pi + "|" + str(app, "initKey")) : akByApp.get(appId);
                Map<String, String> query;
                JSONObject body;
                try {
                    query = decryptQuery(raw.get("enc"), key);
                    lastQueries.put(path, query);
                    body = decryptBody(new String(bodyBytes, StandardCharsets.UTF_8), key);
                } catch (Exception e) {
                    key = null;
                    throw new ApiError(BAD_CIPHER, "cannot decrypt request");
                }
                data = answer(path, appId, app, query, body);
            } catch (ApiError e) {
                code = e.code;
                msg = e.getMessage();
            }
        }
        lastCall = ex.getRequestMethod() + " /" + path;
        callCounts.merge(path, 1, Integer::sum);
        System.out.println("[stub-backend] " + ex.getRequestMethod() + " /" + path + " ai=" + appId
                + " tid=" + raw.get("tid") + " -> " + code + " " + msg);
        JSONObject env = new JSONObject().put("code", code).put("msg", msg)
                .put("meta", new JSONObject().put("tid", hex(8)));
        if (data != null) {
            env.put("data", data);
        }
        // Without a key the client knows, the envelope goes as plain JSON, which the client parses as is.
        if (key == null) {
            send(ex, 200, "application/json;charset=UTF-8", env.toString());
        } else {
            send(ex, 200, "text/plain;charset=UTF-8", CipherUtil.encrypt(env.toString(), key));
        }
    }

    private Map<String, String> decryptQuery(String enc, String key) throws Exception {
        String plain = CipherUtil.decrypt(enc, key);
        // StringUtils.encodeQuery may URL-encode the whole query before encryption.
        if (plain.indexOf('=') < 0 && plain.indexOf('%') >= 0) {
            plain = URLDecoder.decode(plain, "UTF-8");
        }
        Map<String, String> query = split(plain);
        // Every request carries the common params; without them the key was wrong.
        if (!query.containsKey("v")) {
            throw new IllegalStateException("no common params");
        }
        return query;
    }

    private JSONObject decryptBody(String text, String key) throws Exception {
        if (text.isEmpty()) {
            return new JSONObject();
        }
        if (text.indexOf('%') >= 0) {
            text = URLDecoder.decode(text, "UTF-8");
        }
        String plain = CipherUtil.decrypt(text, key);
        if (!plain.startsWith("{") && plain.indexOf('%') >= 0) {
            plain = URLDecoder.decode(plain, "UTF-8");
        }
        return new JSONObject(plain);
    }

    private Object answer(String path, String appId, JSONObject app, Map<String, String> q, JSONObject body)
            throws Exception {
        if ("init".equals(path) || "activation".equals(path)) {
            return initData(appId, app);
        }
        if ("user/login".equals(path)) {
            return login(appId, app, obj(body, "channel"));
        }
        JSONObject user = users.get(q.get("token"));
        if (user == null || !appId.equals(user.getString("appId"))) {
            throw new ApiError(BAD_TOKEN, "invalid token");
        }
        switch (path) {
            case "order":
                if (num(app, "enableAntiAddiction") == 1 && user.getInt("guest") == 1) {
                    throw new ApiError(REAL_NAME_NEEDED, "Real-name verification is needed to pay.");
                }
                return order(appId, app, body);
            case "pay/type":
                feature(app, "enableOwnPay");
                return json(setting(app, "payTypes"));
            case "user/role/log":
                lastRoleLog = body.put("createTime", String.valueOf(System.currentTimeMillis() / 1000));
                return lastRoleLog;
            case "user/heartbeat/anti":
                return new JSONObject().put("type", num(app, "heartbeatType"))
                        .put("content", str(app, "heartbeatContent")).put("isGuest", user.getInt("guest"));
            case "order/state":
                JSONObject o = orders.get(q.get("orderNo"));
                if (o == null || !appId.equals(o.getString("appId"))) {
                    return new JSONObject().put("state", 0).put("msg", "order not found");
                }
                return new JSONObject().put("state", o.getInt("state")).put("msg", o.getInt("state") == 2 ? "paid" : "waiting");
            case "pay/tencent/balance":
                return new JSONObject().put("balance", str(app, "txBalance"));
            case "pay/tencent/consume":
            case "pay/huawei/confirm":
                // The stand-in cannot verify a channel payment: only an order a test marked paid passes.
                JSONObject paid = orders.get(body.optString("orderNo"));
                if (paid == null || !appId.equals(paid.getString("appId"))) {
                    throw new ApiError(NOT_FOUND, "order not found");
                }
                if (paid.getInt("state") != 2) {
                    throw new ApiError(UNPAID, "payment not confirmed");
                }
                return new JSONObject();
            default:
                feature(app, "enableUserTransfer");
                return transfer(path.substring("user/transfer/".length()), app, body);
        }
    }

    private JSONObject initData(String appId, JSONObject app) throws Exception {
        String ak = akByApp.get(appId);
        if (ak == null) {
            ak = hex(16);
            akByApp.put(appId, ak);
        }
        JSONObject d = new JSONObject().put("ak", ak);
        for (String k : INIT_KEYS) {
            Object v = setting(app, k);
            if (v != null) {
                d.put(k, json(v));
            }
        }
        if (num(app, "upgradeFlag") != 0) {
            d.put("upgrade", new JSONObject().put("flag", num(app, "upgradeFlag")).put("info", str(app, "upgradeInfo"))
                    .put("url", baseUrl + FILES + str(app, "upgradeFile")));
        }
        if (num(app, "noticeType") != 0) {
            d.put("notice", new JSONObject().put("type", num(app, "noticeType")).put("title", str(app, "noticeTitle"))
                    .put("content", str(app, "noticeContent")).put("showTimes", num(app, "noticeShowTimes"))
                    .put("url", baseUrl + FILES + str(app, "noticeFile")));
        }
        if (num(app, "enableUserTransfer") == 1) {
            d.put("userTransferProtocol", baseUrl + FILES + "protocol.html");
            // The new platform's package is the update, with the SDK's own prompt; only the wizard uses it, as
            // init skips the update check while conversion is on.
            d.put("upgrade", new JSONObject().put("flag", 1)
                    .put("url", baseUrl + FILES + str(app, "transferPackage") + ".apk"));
        }
        return d;
    }

    private JSONObject login(String appId, JSONObject app, JSONObject channel) throws Exception {
        String uid = channel.optString("uid");
        if (uid.isEmpty()) {
            throw new ApiError(BAD_PARAM, "channel uid missing");
        }
        String openId = CryptoUtils.md5(appId + "|" + uid).substring(0, 16);
        String token = hex(16);
        String ts = String.valueOf(System.currentTimeMillis() / 1000);
        int realName = num(app, "isRealName");
        users.put(token, new JSONObject().put("appId", appId).put("openId", openId).put("guest", realName == 1 ? 0 : 1));
        JSONObject d = new JSONObject().put("openId", openId).put("token", token).put("ts", ts)
                .put("sign", CryptoUtils.md5(appId + openId + token + ts + str(app, "initKey")))
                .put("channelUid", uid).put("channelExtJson", channel.optString("extJson")).put("isRealName", realName)
                .put("zoneId", str(app, "zoneId"));
        // The server knows a birthday only from a passed real-name check.
        return realName == 1 ? d.put("birthday", str(app, "birthday")) : d;
    }

    private JSONObject order(String appId, JSONObject app, JSONObject body) throws Exception {
        long amount;
        try {
            amount = Long.parseLong(body.optString("amount"));
        } catch (NumberFormatException e) {
            amount = 0;
        }
        if (amount <= 0) {
            throw new ApiError(BAD_PARAM, "bad amount");
        }
        String orderNo = "SO" + System.currentTimeMillis() + (++serial);
        orders.put(orderNo, new JSONObject().put("appId", appId).put("amount", amount).put("state", 1));
        lastOrder = new JSONObject(body.toString()).put("orderNo", orderNo);
        JSONObject d = new JSONObject().put("orderNo", orderNo).put("channelGoodsId", obj(body, "cpInfo").optString("goodsId"));
        if (num(app, "enableOwnPay") == 1) {
            String typeId = body.optString("payType");
            JSONArray types = (JSONArray) json(setting(app, "payTypes"));
            int channel = 0;
            for (int i = 0; i < types.length(); i++) {
                if (typeId.equals(types.getJSONObject(i).optString("typeId"))) {
                    channel = types.getJSONObject(i).optInt("payChannelId");
                }
            }
            String url = baseUrl + FILES + "pay.html";
            String param = "orderNo=" + orderNo + "&amount=" + amount;
            // Channel 1 is a web page loaded with the params; the others open "parameter" as a URL.
            d.put("ownPay", new JSONObject().put("url", url).put("parameter", channel == 1 ? param : url + "?" + param)
                    .put("callbackUrl", baseUrl + FILES + "result.html").put("method", "GET"));
        }
        return d;
    }

    private JSONObject transfer(String what, JSONObject app, JSONObject body) throws Exception {
        String mobile = body.optString("mobile");
        String username = body.optString("username");
        JSONObject acc = accounts.get(body.optLong("userId"));
        switch (what) {
            case "captcha":
                if (mobile.isEmpty()) {
                    throw new ApiError(BAD_PARAM, "mobile missing");
                }
                String code = String.valueOf(100000 + random.nextInt(900000));
                captchas.put(mobile, code);
                System.out.println("[stub-backend] captcha for " + mobile + ": " + code);
                return new JSONObject();
            case "register/mobile":
                checkCaptcha(mobile, body.optString("captcha"));
                acc = find("mobile", mobile);
                if (acc == null) {
                    // no username yet: the client asks the user to set one (account/reset)
                    acc = newAccount("", "").put("mobile", mobile);
                }
                return accountData(app, acc);
            case "register/account":
                if (username.isEmpty() || body.optString("password").isEmpty()) {
                    throw new ApiError(BAD_PARAM, "username or password missing");
                }
                acc = find("username", username);
                if (acc == null) {
                    // a fresh conversion answers an empty username, an earlier one the stored name
                    return accountData(app, newAccount(username, body.optString("password"))).put("username", "");
                } else if (!acc.getString("password").equals(body.optString("password"))) {
                    throw new ApiError(BAD_PARAM, "wrong password");
                }
                return accountData(app, acc);
            case "account/reset":
                if (acc == null) {
                    throw new ApiError(NOT_FOUND, "user not found");
                }
                acc.put("username", username).put("password", body.optString("password"));
                return new JSONObject();
            default: // account/bind
                if (acc == null) {
                    throw new ApiError(NOT_FOUND, "user not found");
                }
                checkCaptcha(mobile, body.optString("captcha"));
                acc.put("mobile", mobile);
                return new JSONObject();
        }
    }

    private void checkCaptcha(String mobile, String captcha) throws ApiError {
        if (mobile.isEmpty() || !captcha.equals(captchas.remove(mobile))) {
            throw new ApiError(BAD_CAPTCHA, "wrong captcha");
        }
    }

    private JSONObject find(String field, String value) {
        for (JSONObject a : accounts.values()) {
            if (value.equals(a.optString(field))) {
                return a;
            }
        }
        return null;
    }

    private JSONObject newAccount(String username, String password) throws JSONException {
        long userId = 100000 + accounts.size() + 1;
        JSONObject a = new JSONObject().put("userId", userId).put("username", username).put("password", password);
        accounts.put(userId, a);
        return a;
    }

    private JSONObject accountData(JSONObject app, JSONObject acc) throws JSONException {
        return new JSONObject().put("userId", acc.getLong("userId")).put("username", acc.getString("username"))
                .put("packageName", str(app, "transferPackage"))
                // one key per app: the client keeps all converted accounts in one file encrypted with it
                .put("key", CryptoUtils.hash("accounts|" + str(app, "initKey")));
    }

    private void feature(JSONObject app, String flag) throws ApiError {
        if (num(app, flag) != 1) {
            throw new ApiError(FEATURE_OFF, flag + " is off");
        }
    }

    /** GET /files/NAME: an HTML page for *.html, else APK-like bytes of FILE_SIZE with Range support. */
    private void serveFile(HttpExchange ex, String name) throws IOException {
        if (name.endsWith(".html")) {
            send(ex, 200, "text/html;charset=UTF-8", "<html><head><meta charset=\"utf-8\"><title>" + name
                    + "</title></head><body><h3>" + name + "</h3><p>Stand-in page.</p></body></html>");
            return;
        }
        if (fileErrorStatus != 0) {
            send(ex, fileErrorStatus, "text/plain", "file error");
            return;
        }
        long start = 0;
        long end = FILE_SIZE - 1;
        int status = 200;
        String range = ex.getRequestHeaders().getFirst("Range");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        if (range != null && range.startsWith("bytes=")) {
            String[] r = range.substring(6).split("-", 2);
            start = Long.parseLong(r[0].trim());
            if (r.length > 1 && !r[1].trim().isEmpty()) {
                end = Math.min(end, Long.parseLong(r[1].trim()));
            }
            if (start > end) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + FILE_SIZE);
                ex.sendResponseHeaders(416, -1);
                return;
            }
            status = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + FILE_SIZE);
        }
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(status, head ? -1 : end - start + 1);
        if (head) {
            return;
        }
        OutputStream out = ex.getResponseBody();
        byte[] buf = new byte[8192];
        for (long pos = start; pos <= end; ) {
            int n = (int) Math.min(buf.length, end - pos + 1);
            for (int i = 0; i < n; i++) {
                buf[i] = fileByte(pos + i);
            }
            out.write(buf, 0, n);
            pos += n;
            if (fileDelayMs > 0) {
                out.flush();
                try {
                    Thread.sleep(fileDelayMs);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
        out.close();
    }

    /** Byte i of every generated file: a zip signature, then a fixed pattern. */
    private static byte fileByte(long i) {
        return i < 4 ? (byte) "PK\003\004".charAt((int) i) : (byte) (i * 31 + 7);
    }

    private Object setting(JSONObject app, String key) {
        return app.has(key) ? app.opt(key) : defaults.opt(key);
    }

    private String str(JSONObject app, String key) {
        Object v = setting(app, key);
        return v == null ? "" : String.valueOf(v);
    }

    private int num(JSONObject app, String key) {
        Object v = setting(app, key);
        return v == null ? 0 : Integer.parseInt(String.valueOf(v));
    }

    /** A setting given as JSON text (e.g. by setAppSetting) becomes an object/array. */
    private static Object json(Object v) throws JSONException {
        String s = String.valueOf(v).trim();
        if (v instanceof String && s.startsWith("{")) {
            return new JSONObject(s);
        }
        return v instanceof String && s.startsWith("[") ? new JSONArray(s) : v;
    }

    /** A nested object of the body, also when it was sent as JSON text. */
    private static JSONObject obj(JSONObject body, String key) throws JSONException {
        JSONObject o = body.optJSONObject(key);
        return o != null ? o : new JSONObject(body.optString(key, "{}"));
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    private static Map<String, String> split(String query) {
        Map<String, String> map = new HashMap<>();
        if (query != null && !query.isEmpty()) {
            for (String pair : query.split("&")) {
                int i = pair.indexOf('=');
                map.put(i < 0 ? pair : pair.substring(0, i), i < 0 ? "" : pair.substring(i + 1));
            }
        }
        return map;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(status, head || bytes.length == 0 ? -1 : bytes.length);
        if (!head) {
            ex.getResponseBody().write(bytes);
        }
    }

    /** A refusal with a server code. */
    private static final class ApiError extends Exception {
        final int code;

        ApiError(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }
}
