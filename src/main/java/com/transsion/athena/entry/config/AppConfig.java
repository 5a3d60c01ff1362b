/*
 * Singleton holding per-tid upload rules, persisted as JSON in app.config under the app's files
 * directory. Server data parsed by setServerData updates or creates entries, and each mutation
 * writes the whole object back to disk. Callers query the rules through queryOrGenConfigByTid,
 * which falls back to defaults for unknown tids. checkTimeMode compares the stored push time with
 * the duration, and resetDataFlag restamps the push time after a push.
 */
package com.transsion.athena.entry.config;

import android.text.TextUtils;

import com.transsion.athena.data.logobj.AppConfigCallBack;
import com.transsion.athena.upload.DataUtils;
import com.transsion.athena.utils.AthenaUtils;
import com.transsion.core.CoreUtil;
import com.transsion.json.Tson;
import com.transsion.json.annotations.TserializedName;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AppConfig {
    @TserializedName(include = false)
    public static final int PUSH_TIME_ERROR = -1;
    @TserializedName(include = false)
    public static final int PUSH_TIME_NORMAL = 2;
    @TserializedName(include = false)
    public static final int PUSH_TIME_OUT = 1;
    @TserializedName(include = false)
    public static final String TAG=AppConfig.class.getName();

    @TserializedName
    public List<TidConfigBean> tidConfigs = new ArrayList<>();

    private static AppConfig instance;

    private AppConfig() {

    }

    private static String getConfigPath(){

        return CoreUtil.getContext().getFilesDir() + File.separator + "app.config";

    }

    /**
     * Loads the saved file once. If the file is empty or yields nothing, a fresh instance is built
     * with tids 0 through 10 at duration 0, and that instance is saved immediately.
     */
    public static synchronized AppConfig getInstance() {

        if (instance == null) {
            String json = DataUtils.readFile(new File(getConfigPath()));
            if (!TextUtils.isEmpty(json)) {
                instance = Tson.fromJson(json, AppConfig.class);
            }
            if (instance == null) {
                instance = new AppConfig();
                instance.setAllPushDurations(0);
            }
        }
        return instance;
    }


    /**
     * Each call to queryOrGenConfigByTid for an unknown tid builds a new default object. Example:
     * pushTime 0 and duration 3,600,000 give now minus 0, which is at least 3,600,000, so the
     * result is PUSH_TIME_OUT. A generated default has duration 0 and is always out.
     */
    public int checkTimeMode(int tid) {

        long pushTime =queryOrGenConfigByTid(tid).getTidConfig().getPushTime();
        long pushDuration=queryOrGenConfigByTid(tid).getTidConfig().getPushDuration();
        AthenaUtils.LOG.i("tid config tid:"+tid+" "+queryOrGenConfigByTid(tid).getTidConfig().toString());
        AthenaUtils.LOG.i("currentTime:"+System.currentTimeMillis()+" pushTime:"+pushTime+" pushDuration:"+pushDuration+" should to post data, out of Time is "+(System.currentTimeMillis()-pushTime>=pushDuration));
        if(pushTime == PUSH_TIME_ERROR || pushDuration==PUSH_TIME_ERROR)return PUSH_TIME_ERROR;
        return System.currentTimeMillis() -pushTime>=pushDuration? PUSH_TIME_OUT:PUSH_TIME_NORMAL;
    }

    public synchronized boolean checkConfig(AppConfigCallBack appConfigCallBack) {

        for (TidConfigBean configBean : tidConfigs) {
            if (configBean.getTidConfig().isHasData()) {
                appConfigCallBack.call(configBean);
            }
        }
        return true;
    }

    /**
     * Returns the tid's push duration, or -1 when the local hash is greater than urHash. Example:
     * with the default urHash 100, a local hash of 101 yields -1. The duration may come from the
     * debug property override in TidConfig.
     */
    public long isCanSave(int tid) {
        TidConfigBean configBean = queryOrGenConfigByTid(tid);
        long saveDuration = configBean.getTidConfig().getPushDuration();
        int urHash = configBean.getTidConfig().getUrHash();
        long localHash = AthenaUtils.getHashCode();
        AthenaUtils.LOG.i("local Hash: " + localHash + "  config urHash: " + urHash);
        if (localHash > urHash) {
            AthenaUtils.LOG.i("Because of the urHash, Ignore this point " + (localHash > urHash));
            // -1 tells the caller not to save this point
            saveDuration = -1;
        }
        return saveDuration;
    }

    public int queryNetWorkFlag(int tid) {

        return queryOrGenConfigByTid(tid).getTidConfig().getNetWorkFlag();
    }

    /**
     * Only a tid already in the list is flagged, but the file is saved in either case.
     */
    public void changeDataFlag(int tid) {
        TidConfigBean config = findConfigByTid(tid);
        if (config != null) {
            config.getTidConfig().setHasData(true);
        }
        saveConfig();
    }

    /**
     * Clears the data flag and restarts the push window from now, so checkTimeMode reports normal
     * until the duration elapses again.
     */
    public void resetDataFlag(int tid) {
        TidConfigBean config = findConfigByTid(tid);
        if (config != null) {
            config.getTidConfig().setHasData(false);
            config.getTidConfig().setPushTime(System.currentTimeMillis());
        }
        saveConfig();
    }

    /**
     * Returns the first match or null. A duplicate tid would be shadowed by the earlier entry.
     */
    public synchronized TidConfigBean findConfigByTid(long tid) {
        TidConfigBean config = null;
        for (TidConfigBean c : tidConfigs) {
            if (c.getTid() == tid) {
                config = c;
                break;
            }
        }
        return config;
    }

    /**
     * A generated default is not added to tidConfigs or saved, so it has pushTime 0 and hasData
     * false, and changeDataFlag cannot mark it.
     */
    public TidConfigBean queryOrGenConfigByTid(int tid) {
        TidConfigBean config = findConfigByTid(tid);
        if (config == null) {
            TidConfig tidConfig = new TidConfig();
            tidConfig.setPushDuration(0);
            tidConfig.setUrHash(100);
            tidConfig.setStreamFlag(1);
            tidConfig.setNetWorkFlag(0);
            config = new TidConfigBean(tid, tidConfig);
        }
        return config;
    }

    /**
     * Serialization or write failures are swallowed, so the in-memory state can differ from the
     * file without any signal.
     */
    private synchronized void saveConfig() {
        try{
            DataUtils.bufferSave(getConfigPath(), Tson.toJson(AppConfig.this));
        }catch (Exception e){

        }
    }

    /**
     * Expects an object keyed by tid, each value holding integer fields cv, ur, iw and ct. cv is a
     * number of hours, so cv 2 gives 2 × 3,600,000 = 7,200,000 ms.
     */
    public synchronized void setServerData(String data) {
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject object = new JSONObject(data);
                boolean resetAll=true;
                Iterator<String> iterator = object.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    // A non-numeric key throws NumberFormatException, which the JSONException
                    // handler does not catch.
                    int tid = Integer.parseInt(key);
                    TidConfigBean configBean = findConfigByTid(tid);
                    if (configBean == null) {
                        configBean = new TidConfigBean();
                        tidConfigs.add(configBean);
                    }
                    configBean.setTid(tid);
                    JSONObject configJson = object.getJSONObject(key);
                    int cv = configJson.getInt("cv");
                    int ur = configJson.getInt("ur");
                    int iw = configJson.getInt("iw");
                    int ct = configJson.getInt("ct");
                    //set config data
                    configBean.getTidConfig().setPushDuration(cv == -1 ? PUSH_TIME_ERROR : cv * 60L * 60 * 1000);
                    configBean.getTidConfig().setUrHash(ur);
                    configBean.getTidConfig().setStreamFlag(ct);
                    configBean.getTidConfig().setNetWorkFlag(iw);
                    // resetAll starts true, so an empty JSON object also leads to every push
                    // duration being set to PUSH_TIME_ERROR.
                    resetAll=resetAll&&cv==-1;
                }
                // every tid came with cv == -1: mark all push durations as errored
                if (resetAll) {
                    setAllPushDurations(PUSH_TIME_ERROR);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Saves even after a JSONException, keeping any entries updated before the failing
            // key.
            saveConfig();
        }
    }


    /**
     * Visits tids 0 to 10 inclusive, 11 entries. Missing tids get default rules with the given
     * duration, and existing ones keep everything but the duration.
     */
    private synchronized void setAllPushDurations(long duration) {
        for (int i = 0; i <= 10; i++) {
            TidConfigBean config = findConfigByTid(i);
            if (config == null) {
                TidConfig tidConfig = new TidConfig();
                tidConfig.setPushDuration(duration);
                tidConfig.setUrHash(100);
                tidConfig.setStreamFlag(1);
                tidConfig.setNetWorkFlag(0);
                tidConfigs.add(new TidConfigBean(i, tidConfig));
            } else {
                config.getTidConfig().setPushDuration(duration);
            }
        }
        saveConfig();
    }


}
