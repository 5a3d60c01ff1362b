/*
 * Decides how each track is kept and when stored data is uploaded, using the AppConfig and
 * GlobalConfig singletons and reporting steps through Config's callback. saveToDB rejects tracks
 * whose tid may not save. It sends JSON containing "&add" or "&append" to its children for storage
 * with flag 1, and marks everything else flag 0 for direct upload. traversalInfo streams a flag-0
 * track through the children; for other flags it runs checkUpload, which submits the builder for
 * each matching tid whose time mode is 1. checkAthenaConfig refreshes push and pull configs from
 * the server.
 */
package com.transsion.athena.data.logobj;

import android.content.Context;
import android.text.TextUtils;

import com.transsion.athena.data.Config;
import com.transsion.athena.data.LogBuilder;
import com.transsion.athena.data.StepCallBack;
import com.transsion.athena.entry.Track;
import com.transsion.athena.entry.config.AppConfig;
import com.transsion.athena.entry.config.GlobalConfig;
import com.transsion.athena.entry.config.TidConfigBean;
import com.transsion.athena.utils.AthenaUtils;

public class AthenaLogGroup extends LogGroup {
    private static final String logTag = AthenaLogGroup.class.getName();
    private GlobalConfig globalConfig;
    private AppConfig appConfig;
    private LogBuilder logBuilder;

    public AthenaLogGroup(Context context, LogBuilder logBuilder, int tid) {
        super(context);
        globalConfig = GlobalConfig.getInstance();
        appConfig = AppConfig.getInstance();
        this.logBuilder = logBuilder;
    }

    public void saveToDB(Track track) {
        // A negative result means saving is forbidden for this tid.
        long forbidTime = appConfig.isCanSave(track.getTid());
        // Looked up before the forbid check, so the config is reported in the step even for
        // rejected tracks.
        TidConfigBean tidConfigBean = appConfig.queryOrGenConfigByTid(track.getTid());
        Config.getStepCallBack().step(track.getTid(), StepCallBack.STEP_GET_CONFIG,
                "track " + track.getTid() + " config:"
                        + tidConfigBean.getTidConfig().toString());
        if (forbidTime < 0) {
            // traversalInfo treats this -1 like any non-zero flag and runs checkUpload.
            track.setFlag(-1);
            AthenaUtils.LOG.w("SaveData error tid:" + track.getTid());
            Config.getStepCallBack().step(track.getTid(),
                    StepCallBack.STEP_SAVE_FLAG, "SAVE_FLAG_NONE");
            return;
        }
        String jsonStr = track.getJsonData();
        // Data with "&add" or "&append" values is merged in storage; anything else is kept for direct upload
        if(jsonStr.contains("&add")|| jsonStr.contains("&append"))
        {
            track.setFlag(1);
            // The flag is set to 1 before the children run, so AppLogObject stores the track
            // instead of skipping it.
            super.saveToDB(track);
            AthenaUtils.LOG.i("SaveData succeed  tid:" + track.getTid());
            appConfig.changeDataFlag(track.getTid());
            Config.getStepCallBack().step(track.getTid(),
                    StepCallBack.STEP_SAVE_FLAG, "SAVE_FLAG_TO_DB");
         }else{
            track.setFlag(0);
            Config.getStepCallBack().step(track.getTid(),
                    StepCallBack.STEP_SAVE_FLAG, "SAVE_FLAG_TO_FILE");
         }
    }

    public void traversalInfo(LogBuilder logBuilder, Track track) {
        if (track.getFlag() == 0) {
            logBuilder.setTid(track.getTid());
            // Stream flag 1 lets a later submitJson go ahead; the tid must be set before the
            // children call makeJson.
            logBuilder.setStreamFlag(1);
            super.traversalInfo(logBuilder, track);
            Config.getStepCallBack().step(track.getTid(),
                    StepCallBack.STEP_TIME_MODE, "time mode:" + appConfig.checkTimeMode(track.getTid()));
            appConfig.changeDataFlag(track.getTid());
        } else {
            checkUpload(logBuilder);
        }
    }

    public void checkAthenaConfig(int tid) {
        int timeMode = globalConfig.checkTimeMode();
        // Refreshes when the global time mode is 1 or 2, or when this tid has no config yet.
        if (timeMode == 1 || AppConfig.getInstance().findConfigByTid(tid) == null || timeMode == 2) {
            refreshConfig(tid);
        }
    }

    public void checkUpload(final LogBuilder logBuilder) {

        // Each matching bean sets the builder's tid and stream flag before submitJson, since
        // submitJson does nothing while the stream flag is -1.
        boolean isMatch = appConfig.checkConfig(new AppConfigCallBack() {
            @Override
            public void call(TidConfigBean tidConfigBean) {
                int timeMode = appConfig.checkTimeMode(tidConfigBean.getTid());
                if (timeMode == 1) {
                    logBuilder.setTid(tidConfigBean.getTid());
                    logBuilder.setStreamFlag(tidConfigBean.getTidConfig().getStreamFlag());
                    appConfig.resetDataFlag(tidConfigBean.getTid());
                    logBuilder.submitJson();
                } else {
                    AthenaUtils.LOG.i("The upload condition is not met" + "  tid:" + tidConfigBean.getTid() + "  timeMode:"
                            + timeMode + " push during:" + tidConfigBean.getTidConfig().getPushDuration());
                }
            }
        });
        if (isMatch == false) {
            AthenaUtils.LOG.i("If there is no matching value, insist that your tid exists in the cloud");
        }
    }

    private void refreshConfig(int tid) {
        // The push result is stored even when it is null or empty.
        String pushJson = fetchPushConfig(tid);
        AthenaUtils.LOG.i("get Push Json:" + pushJson + " tid:" + tid);
        appConfig.setServerData(pushJson);
        String pullJson = fetchPullConfig();
        AthenaUtils.LOG.i("get Pull Json:" + pullJson);
        // The pull time advances only when both responses have text, so a failed or empty fetch
        // leaves the previous time in place.
        if (!TextUtils.isEmpty(pushJson) && !TextUtils.isEmpty(pullJson)) {
            globalConfig.setPullTime(System.currentTimeMillis());
        }
        globalConfig.setServerData(pullJson);
    }

    private String fetchPullConfig() {
        // Posts an empty body.
        return AthenaUtils.doPost(Config.getAthenaConfigUrl(), "");
    }

    private String fetchPushConfig(int tid) {
        String resultJson = null;
        // Tids below 10 make no request and return null. Otherwise sname is up to the first four digits,
        // for example 12345678 gives "1234".
        if (tid >= 10) {
            String tidStr = String.valueOf(tid);
            String sname = tidStr.substring(0, Math.min(4, tidStr.length()));
            // The body is built by concatenation; sname holds only digits, so no escaping is
            // needed.
            resultJson = AthenaUtils.doPost(Config.getLogConfigUrl(), "{\"sname\":\"" + sname + "\"}");
        }
        return resultJson;
    }
}
