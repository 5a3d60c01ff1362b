/*
 * Buffers tracking data in one pending JSON object and posts it as a JSON body over HTTPS whenever
 * a call passes immediate as true. Key-value calls store strings at the top level, while the two
 * event calls nest the given map under "tad" or "alliance". A later event of the same kind
 * therefore replaces the earlier one. Every write happens inside synchronized methods of one
 * instance. Each flush drops the buffer once sendJson returns, and neither HTTP callback restores
 * it, so a failed post loses its data.
 */
package com.zero.iad.core.track;

import android.text.TextUtils;

import com.transsion.core.deviceinfo.DeviceInfo;
import com.transsion.http.HttpClient;
import com.transsion.http.impl.StringCallback;
import com.zero.iad.core.config.ServerManager;
import com.zero.iad.core.config.TAdManager;
import com.zero.iad.core.utils.AdLogger;
import com.zero.iad.core.utils.CertUtil;
import com.zero.iad.core.utils.NetworkUtil;
import com.zero.iad.core.utils.UserAgentUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class TrackerImpl implements Tracker {

    /**
     * The buffer is null after a flush or trackClearEvent and is created again on the next write,
     * so any code reading it must allow for null.
     */
    private JSONObject pendingJson;

    public TrackerImpl() {
        pendingJson = new JSONObject();
    }

    @Override
    public void trackSelfSlotId(String slotId, boolean immediate) {
        AdLogger.getInstance().d(TrackerImpl.class.getSimpleName(), "track slot");
        // The first three values are buffered without sending; sid goes last with the caller's
        // flag, so with immediate true a single post carries all four keys plus anything buffered
        // before.
        trackKeyValue("gaid", DeviceInfo.getGAId(), false);
        trackKeyValue("version", "3.2.21", false);
        trackKeyValue("net_type", NetworkUtil.getNetType(), false);
        trackKeyValue("sid", slotId, immediate);
    }

    @Override
    public void trackKeyValue(String key, String value, boolean immediate) {
        cacheKeyValue(key, value, immediate);
    }

    @Override
    public void trackSelfEvent(HashMap<String, String> param, boolean immediate) {
        AdLogger.getInstance().d(TrackerImpl.class.getSimpleName(), "track tad");
        // Nests the whole map under "tad"; put replaces any earlier "tad" entry, so only the
        // latest own event per buffer is sent.
        cacheMapEvent("tad", param, immediate);
    }

    @Override
    public void trackThirdEvent(HashMap<String, String> param, boolean immediate) {
        AdLogger.getInstance().d(TrackerImpl.class.getSimpleName(), "track alliance");
        // Same as trackSelfEvent, but under the key "alliance".
        cacheMapEvent("alliance", param, immediate);
    }
    @Override
    public synchronized void trackDestroyEvent() {
        // Sends "break" = "1" at once only when something is buffered, so destroying a tracker
        // with a null or empty buffer makes no request.
        if (hasPendingEvents()) {
            AdLogger.getInstance().d(TrackerImpl.class.getSimpleName(), "track destroy");
            trackKeyValue("break", "1", true);
        }
    }

    private synchronized void cacheMapEvent(String event, HashMap<String, String> eventInfo, boolean immediate) {
        try {
            if (pendingJson == null)
                pendingJson = new JSONObject();
            // If building or storing the nested object throws, the catch below prints the trace
            // and skips the flush, leaving the buffer as it was apart from a possible new empty
            // object.
            pendingJson.put(event, new JSONObject(eventInfo));
            if (immediate)
                flushJson(pendingJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private synchronized void cacheKeyValue(String key, String value, boolean immediate) {
        try {
            if (pendingJson == null) {
                pendingJson = new JSONObject();
            }
            // A repeated key overwrites its earlier value, so only the latest value per key goes
            // out with the next flush.
            pendingJson.put(key, value);
            if (immediate) {
                flushJson(pendingJson);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public synchronized void trackClearEvent() {
        if (pendingJson != null) {
            // Drops the reference instead of emptying the object, so a JSONObject already handed
            // to sendJson is not changed by the clear.
            pendingJson = null;
        }
    }

    private boolean hasPendingEvents() {
        // keys().hasNext() is true only when at least one key is stored, so a buffer that exists
        // but is empty counts as having nothing pending.
        return pendingJson != null && pendingJson.keys().hasNext();
    }

    /**
     * Not synchronized itself; it relies on its callers, cacheMapEvent and cacheKeyValue, already
     * holding the instance lock while it serializes, sends and clears.
     */
    private void flushJson(JSONObject json) {
        if (json != null) {
            sendJson(json.toString(), json);
        }
        trackClearEvent();
    }

    private static final String TRACK_URL = "https://et.tracker.example/tad/e2/track";

    /**
     * 发送埋点日志
     */
    private void sendJson(String json, final JSONObject jsonObject) {
        if (!TextUtils.isEmpty(json)) {
            AdLogger.getInstance().d(TrackerImpl.class.getSimpleName(), "content info is := " + json);
            // Passes the fixed URL and its path to ServerManager.withTestHost and posts to
            // whatever that call returns.
            String track_url = ServerManager.withTestHost(TRACK_URL, "/tad/e2/track");
            // optString gives an empty string when sid is missing, so the query is added only for
            // a non-empty sid; for example, sid "abc" appends ?sid=abc to the base URL.
            if (jsonObject != null && !TextUtils.isEmpty(jsonObject.optString("sid"))) {
                track_url += ("?sid=" + jsonObject.optString("sid"));
            }
            AdLogger.getInstance().d(TrackerImpl.class.getSimpleName(),"url is := " + track_url);
            // PEM certificate text that is passed to CertUtil.createSslSocketFactory to build the
            // socket factory for this request.
            String crt_server = "-----BEGIN CERTIFICATE-----\n" +
                    "MIIDqTCCApGgAwIBAgIJAJ0NJH7zEvQVMA0GCSqGSIb3DQEBCwUAMGoxCzAJBgNV\n" +
                    "BAYTAklSMQ8wDQYDVQQIDAZEdWJsaW4xDzANBgNVBAcMBkR1YmxpbjESMBAGA1UE\n" +
                    "CgwJbW9iYWR2ZW50MQswCQYDVQQLDAJNSTEYMBYGA1UEAwwPKi5tb2JhZHZlbnQu\n" +
                    "Y29tMCAXDTE3MDkyOTAzMDIwMloYDzIxMTcwOTA1MDMwMjAyWjBqMQswCQYDVQQG\n" +
                    "EwJJUjEPMA0GA1UECAwGRHVibGluMQ8wDQYDVQQHDAZEdWJsaW4xEjAQBgNVBAoM\n" +
                    "CW1vYmFkdmVudDELMAkGA1UECwwCTUkxGDAWBgNVBAMMDyoubW9iYWR2ZW50LmNv\n" +
                    "bTCCASIwDQYJKoZIhvcNAQEBBQADggEPADCCAQoCggEBAORRW0xU1ORADBfFxVn4\n" +
                    "FlkUQrmqhYHlteE913+V1qEJHXNOlPlQ58JRhBxN+srm+/RcL8wV0IL00L3nGwix\n" +
                    "L6QHN06sUNaS5VeBap7v9TPXfXcdsI6ZdiCl0StCg2HJ6GFT2+wtYulanKXn1F2L\n" +
                    "zLMoz0CNFjDhRpXNRrQJb0rP5/YrosXNVBKGbtvjhuTNN4/BkhYnlJlBSC/XCH4x\n" +
                    "txHSSta91+1pPasbAyOFN99cN5Q0R4jRdK1//lU9Q7DXbmHLT1l4xoHE+bhXhPge\n" +
                    "7BhgIM7WDLqg2LcMuvy1MIYUVxavIF0yQJwgCV+URmnMOpP2CtSAghrUn+2iuJ23\n" +
                    "cUMCAwEAAaNQME4wHQYDVR0OBBYEFBezBDUYJb9S9WqQNAQnPN7YxUv+MB8GA1Ud\n" +
                    "IwQYMBaAFBezBDUYJb9S9WqQNAQnPN7YxUv+MAwGA1UdEwQFMAMBAf8wDQYJKoZI\n" +
                    "hvcNAQELBQADggEBAEsUHUkpt8r0rIv61Uoqgax93AtpctGdZOtGLC9gOxmCB57Z\n" +
                    "HCq7CCwiQvgUm2yJ9bI+yYm4QLXyY6CVU6TBxgnczKEn6N50X46t/sN99HHDyjDP\n" +
                    "GGkSUvYVxcltykrIXplVl20MkdScP+1zE+xbAYvP/0/SfnEkb2baOZ3pEQX70Z0u\n" +
                    "Kntk/GzMIW2TuEZM8Uh/f65djzo6xuGls9EEchEbxThcqHTSK20szv73+vXvchVs\n" +
                    "2c2VPHM0BZKIChLBcI15aBo6HnR0I0CFdq/pT2fllVspY5TD/evHKX+0HR9e29dN\n" +
                    "wF879UmmL0kAyObWEiHn98+wIlW29/T0eGaBtB4=\n" +
                    "-----END CERTIFICATE-----";

            // Logging follows TAdManager.isDebug(), the body is the serialized JSON, and the
            // User-Agent header comes from UserAgentUtil; both callbacks only write to the log,
            // with no retry and no re-buffering.
            HttpClient.postJson()
                    .log(TAdManager.isDebug())
                    .sslSocketFactory(CertUtil.createSslSocketFactory(crt_server))
                    .content(json)
                    .url(track_url)
                    .addHeader("User-Agent", UserAgentUtil.getUserAgent())
                    .build().execute(new StringCallback(true) {
                @Override
                public void onFailure(int responseCode, String message, Throwable t) {
                    AdLogger.getInstance().e(TrackerImpl.class.getSimpleName(),"full even track to service is failed,reason is :=" + message);
                }

                @Override
                public void onSuccess(int statusCode, String string) {
                    AdLogger.getInstance().d(TrackerImpl.class.getSimpleName(),"full even track to service is success");
                }
            });
        } else {
            AdLogger.getInstance().d(TrackerImpl.class.getSimpleName(),"full even track info is empty");
        }
    }
}
