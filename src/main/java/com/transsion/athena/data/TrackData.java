package com.transsion.athena.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The key/value data of one event. A value "n&add" or "v&append" is merged into the stored event
 * (summed or collected) instead of being sent as it is.
 */
public class TrackData {
    private final JSONObject bundle = new JSONObject();

    public TrackData() {
    }

    public TrackData add(String key, String value) {
        try {
            bundle.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    public JSONObject getBundle() {
        return bundle;
    }
}
