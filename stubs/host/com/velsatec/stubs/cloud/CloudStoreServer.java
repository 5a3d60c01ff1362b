// Stand-in for the cloud store / account / app-update server that com.velsatec.misdk and cloudsdk talk to.
package com.velsatec.stubs.cloud;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Cloud store server on 127.0.0.1 (a free port). It keeps, per user: the backup file of each
 * type with its md5, size, item count and upload time; the legacy cloudstore files; accounts with
 * the tokens it issued at login (or was told to accept) and their avatars; and the apps published
 * for self-update with their download log. Every answer is HTTP 200 with the outcome in the body
 * or in the downloadStatus header, as the client reads it. Point the SDK at it with the system
 * property com.velsatec.misdk.utils.Configuration.SERVER_URL_SETTING = url().
 */
public class CloudStoreServer {
    private static final String CLOUD = "/webapp/RlkCloud/cloud/";
    private static final String MI = "/webapp/RlkMi/";

    static class Stored {
        final byte[] bytes;
        final String md5;
        final int count;
        final long time;
        final String version;
        final String fileId;

        Stored(byte[] bytes, int count, String version, String fileId) {
            this.bytes = bytes;
            this.md5 = md5(bytes);
            this.count = count;
            this.time = System.currentTimeMillis();
            this.version = version;
            this.fileId = fileId;
        }
    }

    static class Account {
        long userId;
        String name, email, password;
        long registerTime = System.currentTimeMillis();
        Stored avatar;
    }

    static class App {
        int appId;
        String packageName, versionName, description;
        int versionCode;
        Stored apk;
        final AtomicLong downloads = new AtomicLong();
    }

    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();
    private final AtomicLong ids = new AtomicLong(10000);
    /** userid -> type -> backup file */
    private final Map<String, Map<String, Stored>> backups = new ConcurrentHashMap<>();
    /** userid -> "package/filename/version" -> legacy file */
    private final Map<String, Map<String, Stored>> legacy = new ConcurrentHashMap<>();
    private final Map<String, Account> accounts = new ConcurrentHashMap<>();
    /** token -> userid */
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final Map<String, App> apps = new ConcurrentHashMap<>();

    private CloudStoreServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "cloud-store");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    public static CloudStoreServer start() throws IOException {
        return new CloudStoreServer();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Creates an account that can log in; returns its user id. */
    public long addAccount(String name, String email, String password) {
        Account a = new Account();
        a.userId = ids.incrementAndGet();
        a.name = name;
        a.email = email;
        a.password = password;
        accounts.put(name, a);
        return a.userId;
    }

    /** Accepts a token issued elsewhere (e.g. by the account SDK's server) for this user. */
    public void acceptToken(String userId, String token) {
        tokens.put(token, userId);
    }

    /** Publishes a version of an app for the update check; returns its app id. */
    public int publishApp(String packageName, int versionCode, String versionName,
                          String description, byte[] apk) {
        App app = new App();
        app.appId = (int) ids.incrementAndGet();
        app.packageName = packageName;
        app.versionCode = versionCode;
        app.versionName = versionName;
        app.description = description;
        app.apk = new Stored(apk, 0, versionName, "" + app.appId);
        apps.put(packageName, app);
        return app.appId;
    }

    /** How many times the app's download was logged. */
    public long downloadCount(int appId) {
        App app = app("" + appId);
        return app == null ? 0 : app.downloads.get();
    }

    // ---- dispatch ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            Request req = new Request(ex);
            String path = ex.getRequestURI().getPath();
            if (path.startsWith(CLOUD)) {
                cloud(req, path.substring(CLOUD.length()));
            } else if (path.startsWith(MI + "cloudstore/")) {
                cloudstore(req, path.substring((MI + "cloudstore/").length()));
            } else if (path.equals(MI + "xaccount/api") || path.equals(MI + "login")) {
                login(req, path.endsWith("/api"));
            } else if (path.equals(MI + "account/findpassword_new")) {
                reclaim(req);
            } else if (path.equals(MI + "account/detail/headPortrait")) {
                uploadAvatar(req);
            } else if (path.startsWith(MI + "avatar/")) {
                avatar(req, path.substring(path.lastIndexOf('/') + 1));
            } else if (path.equals(MI + "app/checkApkVersion")) {
                checkApkVersion(req);
            } else if (path.startsWith(MI + "app/apk/")) {
                apk(req, path.substring(path.lastIndexOf('/') + 1));
            } else if (path.startsWith(MI + "app/recordApkDownloadLog/")) {
                downloadLog(req, path.substring(path.lastIndexOf('/') + 1));
            } else {
                req.send(404, null, new byte[0]);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    private boolean authorized(Request req) {
        String userId = req.value("userid");
        String token = req.value("token");
        return userId != null && token != null && userId.equals(tokens.get(token));
    }

    // ---- cloud backup ----

    private void cloud(Request req, String op) throws IOException {
        String userId = req.value("userid");
        boolean ok = authorized(req);
        Map<String, Stored> mine = ok ? backups.computeIfAbsent(userId, k -> new ConcurrentHashMap<>()) : null;
        switch (op) {
            case "backup": {
                byte[] file = req.files.get("filePath");
                String type = req.value("type");
                if (!ok) {
                    req.json(status(0));
                } else if (file == null || type == null || type.isEmpty()) {
                    req.json(status(3));
                } else {
                    mine.put(type, new Stored(file, parseInt(req.value("count")), null, null));
                    req.json(status(1));
                }
                break;
            }
            case "checkMD5": {
                if (!ok) {
                    req.json(status(0));
                    break;
                }
                if (mine.isEmpty()) {
                    // nothing stored yet for this user (the app reads status 2 as "no backup")
                    req.json(status(2));
                    break;
                }
                JsonObject data = new JsonObject();
                for (Map.Entry<String, Stored> e : mine.entrySet()) {
                    JsonObject info = new JsonObject();
                    info.addProperty("count", e.getValue().count);
                    info.addProperty("md5", e.getValue().md5);
                    info.addProperty("size", e.getValue().bytes.length);
                    info.addProperty("updateTime", "" + e.getValue().time);
                    data.add(e.getKey(), info);
                }
                JsonObject reply = status(1);
                reply.add("data", data);
                req.json(reply);
                break;
            }
            case "recoveryCloud": {
                Stored s = ok ? mine.get("" + req.value("type")) : null;
                if (s == null || !s.md5.equals(req.value("MD5"))) {
                    req.send(200, "fail", new byte[0]);
                } else {
                    req.sendRange(s.bytes, "success", parseLong(req.header("range")));
                }
                break;
            }
            default:
                req.send(404, null, new byte[0]);
        }
    }

    // ---- legacy cloudstore ----

    private void cloudstore(Request req, String op) throws IOException {
        if (!authorized(req)) {
            if (op.equals("download")) {
                req.send(200, "fail", new byte[0]);
            } else {
                req.json(status(0));
            }
            return;
        }
        Map<String, Stored> mine = legacy.computeIfAbsent(req.value("userid"), k -> new ConcurrentHashMap<>());
        String pkg = req.value("packageName");
        String version = req.value("version");
        switch (op) {
            case "upload": {
                byte[] file = req.files.get("file");
                String name = req.fileNames.get("file");
                if (file == null) {
                    req.json(status(3));
                } else if (!md5(file).equals(req.value("md5"))) {
                    req.json(status(4));
                } else {
                    mine.put(pkg + "/" + name + "/" + version,
                            new Stored(file, 0, version, "" + ids.incrementAndGet()));
                    req.json(status(1));
                }
                break;
            }
            case "getFileInfo": {
                String name = req.value("filename");
                Stored s = mine.get(pkg + "/" + name + "/" + version);
                if (s == null) {
                    req.json(status(2));
                    break;
                }
                JsonObject data = new JsonObject();
                data.addProperty("filename", name);
                data.addProperty("md5", s.md5);
                data.addProperty("modifydate", "" + s.time);
                data.addProperty("version", s.version);
                data.addProperty("fileid", s.fileId);
                data.addProperty("filesize", s.bytes.length);
                data.addProperty("filestatus", 1);
                JsonObject reply = status(1);
                reply.add("data", data);
                req.json(reply);
                break;
            }
            case "download": {
                Stored s = mine.get(pkg + "/" + req.value("filename") + "/" + version);
                if (s == null || !s.md5.equals(req.value("md5")) || !s.fileId.equals(req.value("fileid"))) {
                    req.send(200, "fail", new byte[0]);
                } else {
                    req.sendRange(s.bytes, "success", parseLong(req.header("range")));
                }
                break;
            }
            default:
                req.send(404, null, new byte[0]);
        }
    }

    // ---- accounts ----

    private Account findAccount(String nameOrEmail) {
        if (nameOrEmail == null || nameOrEmail.isEmpty()) return null;
        Account a = accounts.get(nameOrEmail);
        if (a != null) return a;
        for (Account b : accounts.values()) {
            if (nameOrEmail.equalsIgnoreCase(b.email)) return b;
        }
        return null;
    }

    private String avatarUrl(Account a) {
        return a.avatar == null ? "" : url() + MI + "avatar/small/" + a.userId;
    }

    /** /xaccount/api (mcd 11005) answers in "code", /login in "status". */
    private void login(Request req, boolean api) throws IOException {
        String key = api ? "code" : "status";
        JsonObject reply = new JsonObject();
        Account a = findAccount(req.value("username"));
        if (api && !"11005".equals(req.value("mcd"))) {
            reply.addProperty(key, 2012);
        } else if (a == null) {
            reply.addProperty(key, 6110);
        } else if (!a.password.equals(req.value("password"))) {
            reply.addProperty(key, 6112);
        } else {
            String token = newToken();
            tokens.put(token, "" + a.userId);
            JsonObject data = new JsonObject();
            if (api) {
                data.addProperty("userid", a.userId);
                data.addProperty("registerTime", a.registerTime);
                data.addProperty("usernameupdate", "0");
                data.addProperty("memberId", "" + a.userId);
            } else {
                data.addProperty("userid", "" + a.userId);
                data.addProperty("registerTime", "" + a.registerTime);
                data.addProperty("lastVisit", "" + System.currentTimeMillis());
                data.addProperty("memberId", "" + a.userId);
            }
            data.addProperty("username", a.name);
            data.addProperty("email", a.email);
            data.addProperty("token", token);
            data.addProperty("address", "");
            data.addProperty("birth", "");
            data.addProperty("gender", 0);
            data.addProperty("headPortraitUrl", avatarUrl(a));
            data.addProperty("isAvatar", a.avatar == null ? 0 : 1);
            reply.addProperty(key, 1);
            reply.add("data", data);
        }
        req.json(reply);
    }

    /** Either the user name or the email names the account; the other may be empty. */
    private void reclaim(Request req) throws IOException {
        String name = req.value("username");
        String email = req.value("email");
        Account a = findAccount(name != null && !name.isEmpty() ? name : email);
        boolean ok = a != null && (email == null || email.isEmpty() || email.equalsIgnoreCase(a.email));
        req.json(status(ok ? 1 : 20));
    }

    private void uploadAvatar(Request req) throws IOException {
        byte[] file = req.files.get("file");
        Account a = account(req.value("userid"));
        if (!authorized(req) || a == null) {
            req.json(status(0));
        } else if (file == null) {
            req.json(status(3));
        } else {
            a.avatar = new Stored(file, 0, null, null);
            JsonObject data = new JsonObject();
            data.addProperty("md5", a.avatar.md5);
            data.addProperty("headPortraitUrl", avatarUrl(a));
            JsonObject reply = status(1);
            reply.add("data", data);
            req.json(reply);
        }
    }

    private Account account(String userId) {
        for (Account a : accounts.values()) {
            if (("" + a.userId).equals(userId)) return a;
        }
        return null;
    }

    private void avatar(Request req, String userId) throws IOException {
        Account a = account(userId);
        if (a != null && a.avatar != null) {
            req.ex.getResponseHeaders().add("Last-Modified", DateTimeFormatter.RFC_1123_DATE_TIME
                    .format(Instant.ofEpochMilli(a.avatar.time).atZone(ZoneOffset.UTC)));
            req.send(200, null, a.avatar.bytes);
            return;
        }
        req.send(404, null, new byte[0]);
    }

    // ---- app update ----

    private void checkApkVersion(Request req) throws IOException {
        App app = apps.get("" + req.value("packageName"));
        if (app == null || app.versionCode <= parseInt(req.value("versionCode"))) {
            req.json(status(2));
            return;
        }
        JsonObject data = new JsonObject();
        data.addProperty("downloadPackageUrl", url() + MI + "app/apk/" + app.appId);
        data.addProperty("versionCode", "" + app.versionCode);
        data.addProperty("packageSize", app.apk.bytes.length);
        data.addProperty("versionName", app.versionName);
        data.addProperty("packageStatus", 1);
        data.addProperty("md5", app.apk.md5);
        data.addProperty("appid", app.appId);
        data.addProperty("downloadDeltaUrl", "");
        data.addProperty("description", app.description);
        JsonObject multi = new JsonObject();
        multi.addProperty("US", app.description);
        data.add("multiDescription", multi);
        data.addProperty("deltaSize", 0);
        data.addProperty("upgradeStatus", 0);
        data.addProperty("modifydate", "" + app.apk.time);
        JsonObject reply = status(1);
        reply.add("data", data);
        req.json(reply);
    }

    private App app(String appId) {
        for (App app : apps.values()) {
            if (("" + app.appId).equals(appId)) return app;
        }
        return null;
    }

    /** The APK bytes; the client resumes with "range: bytes=N-". */
    private void apk(Request req, String appId) throws IOException {
        App app = app(appId);
        if (app == null) {
            req.send(404, null, new byte[0]);
            return;
        }
        String range = req.header("range");
        long from = range == null ? 0 : parseLong(range.replaceAll("[^0-9-]", "").split("-")[0]);
        req.sendRange(app.apk.bytes, null, from);
    }

    private void downloadLog(Request req, String appId) throws IOException {
        App app = app(appId);
        if (!authorized(req)) {
            req.json(status(0));
        } else if (app == null) {
            req.json(status(2));
        } else {
            app.downloads.incrementAndGet();
            req.json(status(1));
        }
    }

    // ---- helpers ----

    private String newToken() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        return hex(b);
    }

    private static JsonObject status(int status) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        return o;
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    private static long parseLong(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    static String md5(byte[] bytes) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(bytes));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02x", b & 0xff));
        return sb.toString();
    }

    /** One request: query parameters, multipart text parts and file parts. */
    static class Request {
        final HttpExchange ex;
        final Map<String, String> values = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        final Map<String, String> fileNames = new HashMap<>();

        Request(HttpExchange ex) throws IOException {
            this.ex = ex;
            String query = ex.getRequestURI().getRawQuery();
            if (query != null) {
                for (String pair : query.split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        values.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                                URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                    }
                }
            }
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.contains("boundary=")) {
                parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", "").trim());
            }
        }

        String value(String name) {
            return values.get(name);
        }

        String header(String name) {
            return ex.getRequestHeaders().getFirst(name);
        }

        private void parseMultipart(byte[] body, String boundary) {
            byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, delimiter, 0);
            while (pos >= 0) {
                int start = pos + delimiter.length;
                if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
                start += 2; // CRLF after the delimiter
                int next = indexOf(body, delimiter, start);
                if (next < 0) break;
                int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                if (headersEnd < 0 || headersEnd > next) break;
                String headers = new String(body, start, headersEnd - start, StandardCharsets.ISO_8859_1);
                int contentStart = headersEnd + 4;
                int contentEnd = Math.max(contentStart, next - 2); // CRLF before the delimiter
                byte[] content = new byte[contentEnd - contentStart];
                System.arraycopy(body, contentStart, content, 0, content.length);
                String name = attribute(headers, "name");
                String fileName = attribute(headers, "filename");
                if (name != null) {
                    if (fileName != null) {
                        files.put(name, content);
                        fileNames.put(name, fileName);
                    } else {
                        values.put(name, new String(content, StandardCharsets.UTF_8));
                    }
                }
                pos = next;
            }
        }

        private static String attribute(String headers, String key) {
            int i = headers.indexOf("; " + key + "=\"");
            if (i < 0) return null;
            int from = i + key.length() + 4;
            return headers.substring(from, headers.indexOf('"', from));
        }

        void json(JsonObject reply) throws IOException {
            ex.getResponseHeaders().add("Content-Type", "application/json;charset=UTF-8");
            send(200, null, reply.toString().getBytes(StandardCharsets.UTF_8));
        }

        void send(int code, String downloadStatus, byte[] body) throws IOException {
            if (downloadStatus != null) {
                ex.getResponseHeaders().add("downloadStatus", downloadStatus);
            }
            ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
            if (body.length > 0) {
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(body);
                }
            }
        }

        /** Sends bytes from offset on; a resumed transfer gets "Content-Range: bytes a-b/total". */
        void sendRange(byte[] bytes, String downloadStatus, long from) throws IOException {
            if (from <= 0 || from >= bytes.length) {
                send(200, downloadStatus, from <= 0 ? bytes : new byte[0]);
                return;
            }
            ex.getResponseHeaders().add("Content-Range",
                    "bytes " + from + "-" + (bytes.length - 1) + "/" + bytes.length);
            byte[] rest = new byte[bytes.length - (int) from];
            System.arraycopy(bytes, (int) from, rest, 0, rest.length);
            send(206, downloadStatus, rest);
        }

        private static byte[] readAll(InputStream in) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
            return out.toByteArray();
        }

        private static int indexOf(byte[] data, byte[] pattern, int from) {
            outer:
            for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
                for (int j = 0; j < pattern.length; j++) {
                    if (data[i + j] != pattern[j]) continue outer;
                }
                return i;
            }
            return -1;
        }
    }
}
