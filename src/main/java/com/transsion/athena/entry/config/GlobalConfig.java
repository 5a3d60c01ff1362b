/*
 * Singleton for the global pull schedule and size threshold, persisted as JSON in global.config.
 * setServerData converts the server's hours and kilobyte units and saves. checkTimeMode reports
 * whether a pull has never happened, is due, or is still within its window.
 */
package com.transsion.athena.entry.config;

import android.text.TextUtils;

import com.transsion.athena.upload.DataUtils;
import com.transsion.core.CoreUtil;
import com.transsion.json.Tson;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class GlobalConfig {
    public static final int TIME_MODE_IS_INIT = 1;
    public static final int TIME_MODE_IS_OUT = 2;
    public static final int TIME_MODE_IS_NORM = 3;
    /**
     * 12 hours in milliseconds, 43,200,000.
     */
    public static final long DEFAULT_SYNC_DURATION = 12L * 60 * 60 * 1000;
    private static GlobalConfig instance;
    private long pullTime = -1;
    private long pullDuration = DEFAULT_SYNC_DURATION;
    /**
     * 150,000 by default, whereas server values are multiplied by 1024.
     */
    private long threshold =150*1000;
    private boolean once=true;

    private GlobalConfig() {

    }

    private static String getConfigPath() {

        return CoreUtil.getContext().getFilesDir() + File.separator + "global.config";

    }

    /**
     * A parse exception is printed and a default instance is used in its place. The default
     * instance is not written back here.
     */
    public static GlobalConfig getInstance() {

        if (instance == null) {
            String json = DataUtils.readFile(new File(getConfigPath()));
            if (!TextUtils.isEmpty(json)) {
                try {
                    instance = Tson.fromJson(json, GlobalConfig.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            if (instance == null) {
                instance = new GlobalConfig();
            }
        }
        return instance;
    }

    public long getThreshold() {
        return threshold;
    }

    public void setThreshold(long threshold) {
        // Zero or negative values are ignored and nothing is saved.
        if(threshold>0){
            this.threshold=threshold;
            saveConfig();
        }
    }

    public boolean isOnce() {
        return once;
    }

    public void setOnce(boolean once) {
        this.once = once;
        saveConfig();
    }

    public long getPullTime() {
        return pullTime;
    }

    public void setPullTime(long pullTime) {
        this.pullTime = pullTime;
        saveConfig();
    }

    public long getPullDuration() {
        return pullDuration;
    }

    /**
     * Unlike the other setters this does not save, so it is persisted only by a later save such as
     * the one at the end of setServerData.
     */
    public void setPullDuration(long pullDuration) {
        this.pullDuration = pullDuration;
    }

    public int checkTimeMode() {
        // pullTime starts at -1, so a never-pulled config reports init before any time comparison.
        if(pullTime==-1||pullDuration==-1)return TIME_MODE_IS_INIT;

        return (System.currentTimeMillis()-pullTime)>=pullDuration?TIME_MODE_IS_OUT:TIME_MODE_IS_NORM;
    }

    private void saveConfig() {
        DataUtils.bufferSave(getConfigPath(), Tson.toJson(GlobalConfig.this));
    }

    public void setServerData(String data) {
        try {
            if (!TextUtils.isEmpty(data)) {
                JSONObject configJson = new JSONObject(data);
                // cv 12 gives 43,200,000 ms. If a later key is missing, getLong throws after this
                // update, and the partial state is still saved below.
                setPullDuration(configJson.getLong("cv") * 60 * 60 * 1000L);
                // The threshold is received in kilobytes, so 150 becomes 153,600.
                setThreshold(configJson.getLong("threshold") *1024);
                setOnce(configJson.getInt("once") == 1);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        saveConfig();
    }
}
