/*
 * Holds the common fields of an uploaded record (a Google ad id, a tid and a default JSON
 * template) and writes them into the first element of a JSONObject array. When that element is
 * null it is parsed from the default JSON, so the default JSON must be set first. The time zone,
 * current time, ids and a derived MD5 code are then added, overwriting any earlier values under
 * the same keys.
 */
package com.transsion.athena.entry.data;

import com.transsion.athena.utils.AthenaUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class NormalData implements BuildJob {

    public static final String LOG_ID = "tid";
    public static final String GOOGLE_ID = "gaid";
    public static final String ANDROID_ID = "aid";
    public static final String VERSION_ID = "vid";
    public static final String SUBJOIN_DATA = "props";
    public static final String GEN_TIME = "ts";
    public static final String MD5_VALUE = "scode";
    public static final String COMMON_MD5 = "cmd5";
    public static final String TIME_ZONE = "tz";

    private  String defaultJson;
    private String gaId;
    private long tid;

    public String getGaId() {
        return gaId;
    }

    public void setGaId(String gaId) {
        this.gaId = gaId;
    }


    public long getTid() {
        return tid;
    }

    public void setTid(long tid) {
        this.tid = tid;
    }

    public String getDefaultJson() {
        return defaultJson;
    }

    public void setDefaultJson(String defaultJson) {
        this.defaultJson = defaultJson;
    }

    @Override
    public void buildJson(JSONObject[] jsonObjects) {
        try {
            if (jsonObjects[0] == null) {
                jsonObjects[0] = new JSONObject(defaultJson);
            }
            jsonObjects[0].put(TIME_ZONE, AthenaUtils.getCurrentTimeZone());

            jsonObjects[0].put(GEN_TIME, System.currentTimeMillis());

            jsonObjects[0].put(GOOGLE_ID, gaId);

            jsonObjects[0].put(LOG_ID, tid);

            // Hashes gaId, the aid and vid already in the object, the ts just written and the tid,
            // joined in that order; get throws JSONException when aid or vid is absent, so scode
            // is then not written.
            String md5Value = AthenaUtils.stringToMD5(gaId
                    + jsonObjects[0].get(ANDROID_ID)
                    + jsonObjects[0].get(VERSION_ID)
                    + jsonObjects[0].get(GEN_TIME)
                    + String.valueOf(tid));

            jsonObjects[0].put(MD5_VALUE, md5Value);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
