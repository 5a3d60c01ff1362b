/*
 * Holds a user's profile fields and converts them to and from JSON text, with static helpers that
 * read or write one keyed value and log JSON errors instead of throwing. toJsonStr writes only the
 * editable fields, storing name under the key nickname. parseFromJson reads those same fields plus
 * phone and cc, so phone and cc survive a round trip only if the incoming text carries them. Birth
 * dates travel as yyyy-MM-dd strings, and two instance methods convert them to and from epoch
 * seconds in the device's default time zone.
 */
package com.telnovel.tudcsdk.midcore.param;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class TUDCUserProfiles implements Serializable {
    public String name;
    public String avatar;
    public String country;
    public String sex;
    public String state;
    public String city;
    public String phone;
    public String cc;
    public String birthdate;
    public int _id;

    /**
     * from json
     *
     * @param jo
     * @param key
     */
    public static String parseString(JSONObject jo, String key) {
        // A missing key or a JSONException leaves null, so callers cannot tell an absent key from
        // a failed read.
        String rs = null;
        if (jo != null && key != null) {
            try {
                rs = jo.getString(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return rs;
    }

    /**
     * to json
     *
     * @param jo
     * @param key
     * @param val
     */
    public static void putString(JSONObject jo, String key, String val) {
        // A null value is skipped rather than written, so toJsonStr omits unset fields instead of
        // writing JSON nulls.
        if (jo != null && key != null && val != null) {
            try {
                jo.put(key, val);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * from json
     */
    public static int parseInt(JSONObject jo, String key) {
        // Returns 0 when the key is missing or its value cannot be read as an int, the same result
        // as a stored zero.
        int rs = 0;
        if (jo != null && key != null) {
            try {
                rs = jo.getInt(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return rs;
    }

    /**
     * to json
     */
    public static void putInt(JSONObject jo, String key, int val) {
        if (jo != null && key != null) {
            try {
                jo.put(key, val);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * from json
     */
    public static long parseLong(JSONObject jo, String key) {
        long rs = 0L;
        if (jo != null && key != null) {
            try {
                rs = jo.getLong(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return rs;
    }

    /**
     * to json
     */
    public static void putLong(JSONObject jo, String key, long val) {
        if (jo != null && key != null) {
            try {
                jo.put(key, val);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    //公用时间转换
    public long birthday2long(String dateStr) {
        //英文短日期格式
        long timestamp = 0L;
        // The date-only input is padded with midnight so that the full pattern below matches; for
        // example 1990-01-15 becomes 1990-01-15 00:00:00, read as local midnight.
        String toParse = dateStr + " 00:00:00";
        try {
            DateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date d = fmt.parse(toParse);
            // Milliseconds are divided down to seconds, and any parse failure leaves 0.
            timestamp = d.getTime() / 1000;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return timestamp;
    }

    public String long2birthday(long birthday) {
        String result = "";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            // The argument is in seconds, matching birthday2long, so it is scaled back to
            // milliseconds; formatting in the same zone gives back the original date.
            result = sdf.format(new Date(birthday * 1000));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public String toJsonStr() {
        JSONObject json = new JSONObject();
        putString(json, "nickname", name);
        putString(json, "avatar", avatar);
        putString(json, "birthdate", birthdate);
        putString(json, "country", country);
        putString(json, "state", state);
        putString(json, "city", city);
        putString(json, "sex", sex);
        return json.toString();
    }

    public void parseFromJson(String jsonStr) {
        if (jsonStr != null) {
            try {
                // Invalid text throws here and leaves every field unchanged; after this point,
                // each absent key resets its field to null.
                JSONObject jo = new JSONObject(jsonStr);
                this.name = parseString(jo, "nickname");
                this.sex = parseString(jo, "sex");
                this.avatar = parseString(jo, "avatar");
                this.birthdate = parseString(jo, "birthdate");
                this.country = parseString(jo, "country");
                this.state = parseString(jo, "state");
                this.city = parseString(jo, "city");
                this.phone = parseString(jo, "phone");
                this.cc = parseString(jo, "cc");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
