/*
 * Keeps one event's attributes as two JSON object strings, fixed and shifty, saved in files named
 * from the tid and event name under an "event" folder in the app's files directory. The
 * constructor sets that folder path and creates the folder if needed. It then reads both files,
 * falling back to "{}" when a file is missing or empty. insertEventPoint and updateEventPoint
 * overwrite both files with the current strings. buildJson puts the event name and every key of
 * both strings into the first object of the array, so a shifty value replaces a fixed one under
 * the same key.
 */
package com.transsion.athena.entry.data;

import android.text.TextUtils;

import com.transsion.athena.upload.DataUtils;
import com.transsion.athena.utils.AthenaUtils;
import com.transsion.core.CoreUtil;
import com.transsion.json.annotations.TserializedName;

import java.io.File;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class AppData implements BuildJob {

    private int tid;
    private String eventName;

    /**
     * Shared by every instance and reset by each init call; the static name helpers read it, so an
     * instance must have been constructed before they give a real path.
     */
    @TserializedName(include = false)
    private static String dirPath;

    private String fixedData = "{}";
    private String shiftyData = "{}";

    public AppData(int tid, String eventName) {
        this.tid = tid;
        this.eventName = eventName;
        init();
        loadData(tid, eventName);
    }

    public void init() {
        dirPath = CoreUtil.getContext().getFilesDir() + File.separator + "event" + File.separator;
        File dirFile = new File(dirPath);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
    }

    public static String getFilePath() {
        return dirPath;
    }

    /**
     * Tid 3 and event "open" give the folder path followed by "3_open.event"; Locale.ENGLISH keeps
     * the digits ASCII whatever the device locale.
     */
    public static String getEventFileName(int tid, String eventName) {
        return dirPath + String.format(Locale.ENGLISH, "%d_%s.event", tid, eventName);
    }

    public static String getShiftFileName(int tid, String eventName) {
        return dirPath + String.format(Locale.ENGLISH, "%d_%s.shift", tid, eventName);
    }

    /**
     * Overwrites rather than appends, so each call leaves only the current fixed and shifty
     * strings on disk.
     */
    public void insertEventPoint() {
        DataUtils.bufferSave(getEventFileName(tid, eventName), fixedData);
        DataUtils.bufferSave(getShiftFileName(tid, eventName), shiftyData);
    }

    private void loadData(int tid, String eventName) {
        fixedData = DataUtils.readFile(new File(getEventFileName(tid, eventName)));
        if (TextUtils.isEmpty(fixedData)) {
            fixedData = "{}";
        }

        shiftyData = DataUtils.readFile(new File(getShiftFileName(tid, eventName)));
        if (TextUtils.isEmpty(shiftyData)) {
            shiftyData = "{}";
        }

    }

    public void updateEventPoint() {
        insertEventPoint();
    }

    @Override
    public String toString() {
        return "AppData{" +
                ", eventName='" + eventName + '\'' +
                ", fixedData='" + fixedData + '\'' +
                ", shiftyData='" + shiftyData + '\'' +
                '}';
    }

    @Override
    public void buildJson(JSONObject[] jsonObjects) {
        try {
            // Expects element 0 to be non-null; NormalData.buildJson creates it when it is absent.
            jsonObjects[0].put("event", eventName);
            // A malformed string throws JSONException, which is logged and stops the rest of the
            // merge while keeping the keys already put.
            if (fixedData != null && !TextUtils.isEmpty(fixedData)) {
                JSONObject fixObj = new JSONObject(fixedData);
                Iterator<String> iterator = fixObj.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    Object value = fixObj.get(key);
                    jsonObjects[0].put(key, value);
                }
            }

            if (shiftyData != null && !TextUtils.isEmpty(shiftyData)) {
                JSONObject shiftObj = new JSONObject(shiftyData);
                Iterator<String> iterator = shiftObj.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    Object value = shiftObj.get(key);
                    jsonObjects[0].put(key, value);
                }
            }
        } catch (JSONException e) {
            AthenaUtils.LOG.e("buildJson error:" + e.getMessage());
            e.printStackTrace();
        }
    }

    public long getTid() {
        return tid;
    }

    public void setTid(int tid) {
        this.tid = tid;
    }

    public void setFixedData(String fixedData) {
        this.fixedData = fixedData;
    }

    public String getShiftyData() {
        return shiftyData;
    }

    public void setShiftyData(String shiftyData) {
        this.shiftyData = shiftyData;
    }
}
