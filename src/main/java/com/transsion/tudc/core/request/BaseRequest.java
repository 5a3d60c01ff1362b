package com.transsion.tudc.core.request;

import android.text.TextUtils;

import com.telnovel.tudcsdk.Tudcsdk;
import com.telnovel.tudcsdk.midcore.TUDCCenter;
import com.transsion.tudc.core.request.net.RequestLogger;
import com.transsion.tudc.core.request.net.RequestSigner;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * One call to the account server. A subclass stores its call with send(method, path, ...) in its
 * constructor; send() runs it, and enqueue2 posts it and hands the reply body first to the
 * request's own callback (which may store the ticket or profile) and then, with the reply's code,
 * to TUDCCenter.requestResult under this request's handle and the given flag.
 * Codes made here: 4096 no network or no server, 4098 time-out.
 */
public abstract class BaseRequest {
    /**
     * The setting (Java system property) holding the account server's base URL, e.g.
     * "http://127.0.0.1:41234". Without it every request ends with 4096.
     */
    public static final String SERVER_PROPERTY = "xcloud.tudc.url";
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * The one client of every call to the account server (TicketExchanger's too).
     */
    public static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    protected final int handle;
    private String method;
    private String path;
    private String json;
    private RequestBody body;
    private Map headers;
    private String tag;

    public BaseRequest(int handle) {
        this.handle = handle;
    }

    /**
     * The account server's base URL from the setting, or null.
     */
    public static String baseUrl() {
        return System.getProperty(SERVER_PROPERTY);
    }

    /**
     * Stores the call; body, when given, is sent instead of json.
     */
    protected void send(String method, String path, String json, RequestBody body, Object extra, Map headers) {
        this.method = method;
        this.path = path;
        this.json = json;
        this.body = body;
        this.headers = headers;
        this.tag = RequestLogger.logger.getBuilder().getGlobalTag();
    }

    public void send() {
        execute();
    }

    public abstract void execute();

    protected void enqueue2(final int flag, final ResultCallback2 callback) {
        String base = baseUrl();
        if (TextUtils.isEmpty(base)) {
            RequestLogger.logger.e(tag, "no account server set in " + SERVER_PROPERTY);
            TUDCCenter.requestResult(handle, flag, 4096, "", -1, null);
            return;
        }
        String content = json == null ? "" : json;
        long timestamp = System.currentTimeMillis();
        String url = base + path + "appid=" + Tudcsdk.getUserApp_Id() + "&timestamp=" + timestamp
                + "&sign=" + RequestSigner.sign(Tudcsdk.getUserApp_Key(), content, timestamp, Tudcsdk.getmUserApp_Secret());
        Request.Builder builder = new Request.Builder().url(url)
                .method(method, body != null ? body : RequestBody.create(JSON, content));
        if (headers != null) {
            for (Iterator it = headers.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry entry = (Map.Entry) it.next();
                builder.header(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
            }
        }
        RequestLogger.logger.i(tag, method + " " + path);
        client.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                RequestLogger.logger.e(tag, path + " failed: " + e);
                TUDCCenter.requestResult(handle, flag, e instanceof SocketTimeoutException ? 4098 : 4096,
                        String.valueOf(e.getMessage()), -1, null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                int httpCode = response.code();
                String reply;
                try {
                    reply = response.body() == null ? "" : response.body().string();
                } catch (IOException e) {
                    response.close();
                    onFailure(call, e);
                    return;
                }
                response.close();
                int code;
                String msg;
                try {
                    JSONObject object = new JSONObject(reply);
                    code = object.optInt("code", httpCode);
                    msg = object.optString("msg");
                } catch (JSONException e) {
                    RequestLogger.logger.e(tag, path + " answered " + httpCode + " without JSON");
                    TUDCCenter.requestResult(handle, flag, httpCode, reply, httpCode, null);
                    return;
                }
                RequestLogger.logger.i(tag, path + " -> " + code + " " + msg);
                callback.onResult(reply);
                TUDCCenter.requestResult(handle, flag, code, msg, httpCode, reply);
            }
        });
    }

    /**
     * Gets the reply body before the result is dispatched.
     */
    public interface ResultCallback2 {
        void onResult(String s);
    }
}
