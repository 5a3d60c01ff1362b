/*
 * Sends the service ticket as JSON to the account server's ticket validation path and reads the
 * open id and token from the reply. The request runs asynchronously on the shared SDK HTTP client.
 * Every outcome, success or failure, is handed to the listener through a task posted to the main
 * looper. Server replies need an explicit code of 0 and both fields to count as success.
 */
package com.transsion.tudcui.ticket;

import android.os.Handler;
import android.os.Looper;

import com.telnovel.tudcsdk.Tudcsdk;
import com.transsion.core.log.LogUtils;
import com.transsion.tudc.core.request.BaseRequest;
import com.transsion.tudcui.TudcInternal;
import com.transsion.tudcui.listeners.RetriveTokenListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.SocketTimeoutException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Trades the service ticket of a login for the account's open id and access token at the account
 * server. The pair is stored in TudcInternal before the listener hears of it, so isLogin holds
 * from then on. The listener is called on the main thread; codes made here are those of the SDK
 * requests: 4096 no network or no server, 4098 time-out.
 */
public final class TicketExchanger {

    /**
     * Ends in '?', so the query parameter is appended right after it with no separator.
     */
    static final String PATH = "/api/login/v1/st/validate?";

    private TicketExchanger() {
    }

    public static void exchangeTicketForToken(String st, final RetriveTokenListener listener) {
        String base = BaseRequest.baseUrl();
        // With no base URL no request is made; the failure still arrives asynchronously, posted to
        // the main thread like every other outcome.
        if (base == null || base.length() == 0) {
            fail(listener, 4096, "");
            return;
        }
        JSONObject body = new JSONObject();
        try {
            body.put("st", st);
        } catch (JSONException e) {
            // a string value always fits
        }
        Request request = new Request.Builder()
                .url(base + PATH + "appid=" + Tudcsdk.getUserApp_Id())
                .post(RequestBody.create(BaseRequest.JSON, body.toString()))
                .build();
        // enqueue returns at once; OkHttp calls onFailure or onResponse on one of its own threads,
        // which is why every result is posted to the main looper.
        BaseRequest.client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.e("ticket exchange failed: " + e);
                // A SocketTimeoutException maps to 4098 and any other IOException to 4096; an
                // exception without a message gives the text "null".
                fail(listener, e instanceof SocketTimeoutException ? 4098 : 4096, String.valueOf(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String reply;
                try {
                    // Reading the body can fail on its own, after the status has arrived, so it
                    // gets the same code mapping; the response is closed on both paths before
                    // anything else happens.
                    reply = response.body() == null ? "" : response.body().string();
                } catch (IOException e) {
                    response.close();
                    LogUtils.e("ticket exchange failed: " + e);
                    fail(listener, e instanceof SocketTimeoutException ? 4098 : 4096, String.valueOf(e.getMessage()));
                    return;
                }
                response.close();
                try {
                    JSONObject object = new JSONObject(reply);
                    // Without a "code" field the HTTP status stands in, so a 200 reply lacking
                    // "code" fails with code 200 and the "msg" text, or an empty one.
                    int code = object.optInt("code", response.code());
                    if (code != 0) {
                        fail(listener, code, object.optString("msg"));
                        return;
                    }
                    // A missing or mistyped "openid" or "token" throws JSONException and ends up
                    // in the catch below.
                    final long openId = object.getLong("openid");
                    final String token = object.getString("token");
                    // Both values are stored within this one main-thread task, so no other
                    // main-thread code can run between setting the token and setting the open id.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            TudcInternal.setToken(token);
                            TudcInternal.setOpenId(openId);
                            listener.onSuccess(openId, token);
                        }
                    });
                } catch (JSONException e) {
                    // A reply that is not JSON, or lacks the fields, fails with the HTTP status as
                    // its code and the raw reply text as its message.
                    fail(listener, response.code(), reply);
                }
            }
        });
    }

    private static void fail(final RetriveTokenListener listener, final int code, final String msg) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onFail(code, msg);
            }
        });
    }
}
