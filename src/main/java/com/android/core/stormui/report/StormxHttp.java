/*
 * reportByType builds one event record, posts it and logs the server's reply or failure, and the
 * caller gets nothing back, so the outcome shows only in the log. The server is read from a JVM
 * system property on every call, so a value set later applies to the next report.
 */
package com.android.core.stormui.report;

import android.text.TextUtils;

import com.android.core.stormui.data.Certificate;
import com.android.core.stormui.log.CS;
import com.android.core.stormui.utils.GzipEncoder;
import com.android.core.stormui.utils.NetworkUtil;
import com.android.core.stormui.utils.SslUtil;
import com.transsion.core.utils.AppUtil;
import com.transsion.http.HttpClient;
import com.transsion.http.builder.PostJsonBuilder;
import com.transsion.http.impl.StringCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;

/**
 * Sends the library's ad events to the report server, one POST per event: a JSON record
 * (type, package, network, time), gzipped and base64-encoded. An https server must present one of
 * the pinned certificates.
 */
public class StormxHttp {
    /**
     * Setting that names the report server (scheme, host and port); without it nothing is sent.
     */
    public static final String SERVER_PROPERTY = "xcloud.stormx.url";
    public static final String REPORT_PATH = "/stormx/report";

    /**
     * These codes fill the record's type field, but reportByType accepts any non-empty string, not
     * only these three.
     */
    public static final String TYPE_SHOW = "1";
    public static final String TYPE_CLICK = "2";
    public static final String TYPE_CLOSE = "3";

    private static StormxHttp instance;

    /**
     * The instance is created on first use under the class lock, so concurrent first calls share
     * one object.
     */
    public static synchronized StormxHttp getStormxHttp() {
        if (instance == null) {
            instance = new StormxHttp();
        }
        return instance;
    }

    public void reportByType(String type) {
        String server = System.getProperty(SERVER_PROPERTY);
        // An unset or empty property, or an empty type, drops the event after one debug log line.
        if (TextUtils.isEmpty(server) || TextUtils.isEmpty(type)) {
            CS.Log().d("StormxHttp", "no report server, type " + type + " not sent");
            return;
        }
        JSONObject record = new JSONObject();
        // A JSONException is only logged, and the record is still sent with the fields put before
        // the failure.
        try {
            record.put("type", type);
            record.put("pkg", AppUtil.getPkgName());
            record.put("net", NetworkUtil.getNetworkTypeName());
            record.put("time", System.currentTimeMillis());
        } catch (JSONException e) {
            CS.Log().e("StormxHttp", "record", e);
        }
        PostJsonBuilder builder = HttpClient.postJson()
                .url(server + REPORT_PATH)
                .content(GzipEncoder.gzipBase64(record.toString()));
        // Only a server value starting with lowercase https gets the pinned socket factory. Any
        // other value, including uppercase HTTPS, is posted without it.
        if (server.startsWith("https")) {
            builder.sslSocketFactory(SslUtil.createSslSocketFactory(
                    new ByteArrayInputStream(Certificate.CERTIFICATE.getBytes()),
                    new ByteArrayInputStream(Certificate.COO_CERTIFICATE.getBytes())));
        }
        // Both callbacks only log, so a failed report is not retried.
        builder.build().execute(new StringCallback() {
            @Override
            public void onSuccess(int statusCode, String body) {
                CS.Log().d("StormxHttp", "report " + statusCode + " " + body);
            }

            @Override
            public void onFailure(int statusCode, String body, Throwable error) {
                CS.Log().e("StormxHttp", "report failed " + statusCode, error);
            }
        });
    }
}
