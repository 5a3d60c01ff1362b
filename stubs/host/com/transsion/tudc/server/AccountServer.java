// Stand-in for the TUDC account server (sign-in, SMS/email codes, profile, binding, avatar upload).
package com.transsion.tudc.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Account server on 127.0.0.1. Keeps accounts in memory; every login, registration or bind makes
 * a new ticket (tgt), every st and token is made per request. SMS and email codes are random; the
 * "phone" that receives them is code(purpose, phoneOrEmail). The SDK reaches it through the system
 * property xcloud.tudc.url (BaseRequest.SERVER_PROPERTY) set to url().
 * Codes: 0 ok, 110002 account not registered, 110003 wrong password, 110004 wrong code,
 * 111002 phone already registered, 111003 third-party account bound elsewhere, 112003 phone not
 * registered, 199003 ticket invalid.
 */
public class AccountServer {
    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();
    private final List<Account> accounts = new ArrayList<>();
    private final Map<String, Account> tgts = new HashMap<>();
    private final Map<String, Account> sts = new HashMap<>();
    private final Map<String, Account> tokens = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private int nextUid = 10001;

    static class Account {
        int uid;
        String name;
        String password;
        String cc;
        String phone;
        String email;
        String nickname;
        String sex;
        String avatar;
        String birthdate;
        String country;
        String state;
        String city;
        final Map<Integer, String> thirdIds = new HashMap<>();
    }

    private interface Call {
        String answer(JsonObject body, HttpExchange ex) throws IOException;
    }

    private AccountServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        handle("/api/login/v1/isexist", (b, ex) -> find(i(b, "type"), s(b, "account")) != null
                ? ok().put("clientKey", token()).text() : err(110002, "account not registered"));
        handle("/api/captcha/v1/send/phone", (b, ex) -> sendCode(i(b, "type"), s(b, "phone"), s(b, "cc")));
        handle("/api/captcha/v1/send/email", (b, ex) -> sendCode(i(b, "type"), s(b, "email"), null));
        handle("/api/captcha/v1/verify/phone", (b, ex) -> codeMatches(i(b, "type"), s(b, "phone"), s(b, "captcha"))
                ? ok().text() : err(110004, "wrong verification code"));
        handle("/api/captcha/v1/verify/email", (b, ex) -> codeMatches(i(b, "type"), s(b, "email"), s(b, "captcha"))
                ? ok().text() : err(110004, "wrong verification code"));
        handle("/api/login/v1/login", (b, ex) -> {
            Account a = find(i(b, "type"), s(b, "account"));
            if (a == null) {
                return err(110002, "account not registered");
            }
            return a.password.equals(s(b, "password")) ? login(a) : err(110003, "wrong password");
        });
        handle("/api/login/v1/login/captcha", (b, ex) -> {
            Account a = find(3, s(b, "phone"));
            if (a == null) {
                return err(112003, "phone not registered");
            }
            return useCode(2, s(b, "phone"), s(b, "captcha")) ? login(a) : err(110004, "wrong verification code");
        });
        Call third = (b, ex) -> {
            Account a = byThirdId(i(b, "type") - 5, s(b, "openid"));
            if (s(b, "token").isEmpty()) {
                return err(110003, "no third-party token");
            }
            return a == null ? err(110002, "account not registered") : login(a);
        };
        handle("/api/login/v1/login/google", third);
        handle("/api/login/v1/login/facebook", third);
        handle("/api/login/v1/login/twitter", third);
        handle("/api/login/v1/register/phone", (b, ex) -> {
            String phone = s(b, "phone");
            if (find(3, phone) != null) {
                return err(111002, "phone already registered");
            }
            String cc = codes.get("cc|" + phone);
            if (!useCode(1, phone, s(b, "captcha"))) {
                return err(110004, "wrong verification code");
            }
            Account a = newAccount(null, cc, phone, null, s(b, "password"));
            return login(a);
        });
        handle("/api/login/v1/get/st/bytgt", (b, ex) -> st(user(b)));
        handle("/api/login/v1/get/st/bytoken", (b, ex) -> st(tokens.get(s(b, "token"))));
        handle("/api/login/v1/st/validate", (b, ex) -> {
            Account a = sts.remove(s(b, "st"));
            if (a == null) {
                return err(199003, "service ticket invalid");
            }
            String token = token();
            tokens.put(token, a);
            return ok().put("openid", a.uid).put("token", token).text();
        });
        handle("/api/login/v1/binding/isbind", (b, ex) -> {
            Account a = user(b);
            if (a == null) {
                return err(199003, "TGT invalid");
            }
            return ok().put("isBindPhone", a.phone != null ? "1" : "0").put("isBindEmail", a.email != null ? "1" : "0")
                    .put("phone", a.phone == null ? "" : a.phone).put("cc", a.cc == null ? "" : a.cc).text();
        });
        handle("/api/login/v1/binding/phone", (b, ex) -> {
            Account a = user(b);
            if (a == null) {
                return err(199003, "TGT invalid");
            }
            Account owner = find(3, s(b, "phone"));
            if (owner != null && owner != a) {
                return err(111002, "phone already registered");
            }
            if (!useCode(4, s(b, "phone"), s(b, "captcha"))) {
                return err(110004, "wrong verification code");
            }
            a.phone = s(b, "phone");
            a.cc = s(b, "cc");
            return login(a);
        });
        Call bindThird = (b, ex) -> {
            Account a = user(b);
            if (a == null) {
                return err(199003, "TGT invalid");
            }
            int type = ex.getRequestURI().getPath().endsWith("google") ? 1 : ex.getRequestURI().getPath().endsWith("facebook") ? 2 : 3;
            Account owner = byThirdId(type, s(b, "openid"));
            if (owner != null && owner != a) {
                return err(111003, "third-party account bound to another account");
            }
            a.thirdIds.put(type, s(b, "openid"));
            if (a.email == null && !s(b, "email").isEmpty()) {
                a.email = s(b, "email");
            }
            return login(a);
        };
        handle("/api/login/v1/binding/google", bindThird);
        handle("/api/login/v1/binding/facebook", bindThird);
        handle("/api/login/v1/binding/twitter", bindThird);
        handle("/api/login/v1/password/verify", (b, ex) -> {
            Account a = user(b);
            if (a == null) {
                return err(199003, "TGT invalid");
            }
            return a.password.equals(s(b, "password")) ? ok().text() : err(110003, "wrong password");
        });
        handle("/api/login/v1/password/modify", (b, ex) -> {
            Account a = user(b);
            if (a == null) {
                return err(199003, "TGT invalid");
            }
            if (!a.password.equals(s(b, "old_password"))) {
                return err(110003, "wrong password");
            }
            a.password = s(b, "password");
            return ok().text();
        });
        handle("/api/login/v1/password/reset", (b, ex) -> {
            int type = i(b, "type");
            Account a = find(type, s(b, "account"));
            if (a == null) {
                return err(type == 3 ? 112003 : 110002, "account not registered");
            }
            if (!useCode(3, s(b, "account"), s(b, "captcha"))) {
                return err(110004, "wrong verification code");
            }
            a.password = s(b, "password");
            return ok().text();
        });
        handle("/api/user/v1/profile/get", (b, ex) -> profile(user(b)));
        handle("/api/user/v1/profile/edit", (b, ex) -> {
            Account a = user(b);
            if (a != null) {
                a.nickname = or(b, "nickname", a.nickname);
                a.sex = or(b, "sex", a.sex);
                a.avatar = or(b, "avatar", a.avatar);
                a.birthdate = or(b, "birthdate", a.birthdate);
                a.country = or(b, "country", a.country);
                a.state = or(b, "state", a.state);
                a.city = or(b, "city", a.city);
            }
            return profile(a);
        });
        handle("/service/media/file/v1/checksum", (b, ex) -> {
            String name = s(b, "md5") + ".jpg";
            return files.containsKey(name) ? ok().put("fileUrl", url() + "/file/" + name).text() : ok().text();
        });
        server.createContext("/service/media/file/v1/upload", ex -> {
            byte[] data = read(ex);
            String answer;
            synchronized (AccountServer.this) {
                String md5 = md5(data);
                if (byUid(parse(ex.getRequestHeaders().getFirst("X-Telnovel-Uid"))) == null) {
                    answer = err(199003, "unknown uploader");
                } else if (!md5.equals(ex.getRequestHeaders().getFirst("X-Telnovel-Md5"))) {
                    answer = err(400, "md5 mismatch");
                } else if (data.length == 0) {
                    answer = err(400, "empty file");
                } else {
                    files.put(md5 + ".jpg", data);
                    answer = ok().put("fileUrl", url() + "/file/" + md5 + ".jpg").text();
                }
            }
            send(ex, 200, answer.getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
        });
        server.createContext("/file/", ex -> {
            read(ex);
            byte[] data;
            synchronized (AccountServer.this) {
                data = files.get(ex.getRequestURI().getPath().substring("/file/".length()));
            }
            if (data == null) {
                send(ex, 404, new byte[0], "text/plain");
            } else {
                send(ex, 200, data, "image/jpeg");
            }
        });
        server.start();
    }

    public static AccountServer start() {
        try {
            return new AccountServer();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Adds an account; name, phone or email may be null. Returns its uid (also its openid). */
    public synchronized int addAccount(String name, String cc, String phone, String email, String password) {
        return newAccount(name, cc, phone, email, password).uid;
    }

    /** The last code sent for purpose (1 register, 2 login, 3 password, 4 bind) to a phone or email. */
    public synchronized String code(int purpose, String phoneOrEmail) {
        return codes.get(purpose + "|" + digits(phoneOrEmail));
    }

    /** The uid whose token this is, or 0. */
    public synchronized long openIdOf(String token) {
        Account a = tokens.get(token);
        return a == null ? 0 : a.uid;
    }

    /** The account's password now (to see resets and changes). */
    public synchronized String password(int uid) {
        Account a = byUid(uid);
        return a == null ? null : a.password;
    }

    /** The account's avatar URL now, or null. */
    public synchronized String avatar(int uid) {
        Account a = byUid(uid);
        return a == null ? null : a.avatar;
    }

    private Account byUid(int uid) {
        for (Account a : accounts) {
            if (a.uid == uid) {
                return a;
            }
        }
        return null;
    }

    private Account newAccount(String name, String cc, String phone, String email, String password) {
        Account a = new Account();
        a.uid = nextUid++;
        a.name = name;
        a.cc = cc;
        a.phone = phone;
        a.email = email;
        a.password = password == null ? "" : password;
        a.nickname = name != null ? name : "user" + a.uid;
        accounts.add(a);
        return a;
    }

    private Account find(int type, String account) {
        if (type == 3) {
            account = digits(account);
        }
        for (Account a : accounts) {
            String key = type == 1 ? a.name : type == 2 ? a.email : type == 3 ? a.phone : null;
            if (key != null && key.equalsIgnoreCase(account)) {
                return a;
            }
        }
        return null;
    }

    private Account byThirdId(int type, String openid) {
        for (Account a : accounts) {
            if (!openid.isEmpty() && openid.equals(a.thirdIds.get(type))) {
                return a;
            }
        }
        return null;
    }

    private Account user(JsonObject body) {
        return tgts.get(s(body, "tgt"));
    }

    /** The registration request has no country code: the one the code was sent with is kept. */
    private String sendCode(int purpose, String to, String cc) {
        boolean registered = find(to.contains("@") ? 2 : 3, to) != null;
        if (purpose == 1 && registered) {
            return err(111002, "phone already registered");
        }
        if ((purpose == 2 || purpose == 3) && !registered) {
            return err(112003, "phone not registered");
        }
        codes.put(purpose + "|" + to, String.format("%06d", random.nextInt(1000000)));
        codes.put("cc|" + to, cc);
        return ok().text();
    }

    private boolean codeMatches(int purpose, String to, String code) {
        return !code.isEmpty() && code.equals(codes.get(purpose + "|" + to));
    }

    /** A code is good once: registration, captcha login, reset and bind use it up. */
    private boolean useCode(int purpose, String to, String code) {
        return codeMatches(purpose, to, code) && codes.remove(purpose + "|" + to) != null;
    }

    private String login(Account a) {
        String tgt = token();
        tgts.put(tgt, a);
        return ok().put("tgt", tgt).put("uid", a.uid).text();
    }

    private String st(Account a) {
        if (a == null) {
            return err(199003, "TGT invalid");
        }
        String st = "ST-" + token();
        sts.put(st, a);
        return ok().put("st", st).put("nickname", a.nickname).put("avatar", a.avatar == null ? "" : a.avatar).text();
    }

    private String profile(Account a) {
        if (a == null) {
            return err(199003, "TGT invalid");
        }
        return ok().put("nickname", a.nickname).put("sex", a.sex).put("avatar", a.avatar).put("birthdate", a.birthdate)
                .put("country", a.country).put("state", a.state).put("city", a.city).put("phone", a.phone)
                .put("cc", a.cc).put("email", a.email).text();
    }

    private String token() {
        return new BigInteger(130, random).toString(32);
    }

    private void handle(String path, final Call call) {
        server.createContext(path, ex -> {
            String text = new String(read(ex), StandardCharsets.UTF_8);
            String answer;
            synchronized (AccountServer.this) {
                JsonObject body;
                try {
                    JsonElement e = JsonParser.parseString(text);
                    body = e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
                } catch (RuntimeException e) {
                    body = new JsonObject();
                }
                answer = call.answer(body, ex);
            }
            send(ex, 200, answer.getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
        });
    }

    private static int parse(String number) {
        try {
            return Integer.parseInt(number);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A phone number counts without the spaces that the screens' number formatting puts in. */
    private static String s(JsonObject o, String key) {
        JsonElement e = o.get(key);
        String value = e == null || e.isJsonNull() ? "" : e.getAsString();
        return "phone".equals(key) ? digits(value) : value;
    }

    private static String digits(String phone) {
        return phone.replace(" ", "");
    }

    private static int i(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }

    private static String or(JsonObject o, String key, String old) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : old;
    }

    private static Reply ok() {
        return new Reply().put("code", 0).put("msg", "");
    }

    private static String err(int code, String msg) {
        return new Reply().put("code", code).put("msg", msg).text();
    }

    private static final class Reply {
        private final JsonObject o = new JsonObject();

        Reply put(String key, Object value) {
            if (value instanceof Number) {
                o.addProperty(key, (Number) value);
            } else if (value != null) {
                o.addProperty(key, value.toString());
            }
            return this;
        }

        String text() {
            return o.toString();
        }
    }

    private static String md5(byte[] data) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] read(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }

    private static void send(HttpExchange ex, int code, byte[] bytes, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
