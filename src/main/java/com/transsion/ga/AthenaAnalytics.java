package com.transsion.ga;

import android.content.Context;
import android.content.Intent;

import com.transsion.athena.data.Config;
import com.transsion.athena.data.LogBuilder;
import com.transsion.athena.data.StepCallBack;
import com.transsion.athena.data.TrackData;
import com.transsion.athena.data.logobj.AppInfoLogGroup;
import com.transsion.athena.data.logobj.AppLogObject;
import com.transsion.athena.data.logobj.AthenaLogGroup;
import com.transsion.athena.data.transfer.AthenaTransferLog;
import com.transsion.athena.entry.Track;
import com.transsion.athena.entry.config.AppConfig;
import com.transsion.athena.utils.AthenaUtils;
import com.transsion.core.CoreUtil;
import com.transsion.core.log.ObjectLogUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Entry of the analytics pipeline: init builds it once; track records an event and uploads the
 * records on one background thread.
 */
public class AthenaAnalytics {
    private static final Map<Integer, AthenaAnalytics> INSTANCES = new HashMap<>();
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "athena-track");
            t.setDaemon(true);
            return t;
        }
    });
    private static volatile Context context;
    private static LogBuilder logBuilder;
    private static AthenaLogGroup logGroup;
    private static AppInfoLogGroup infoGroup;

    private final int tid;

    private AthenaAnalytics(int tid) {
        this.tid = tid;
    }

    /**
     * Builds the pipeline (record files under files/data_recorder) and starts AthenaService,
     * which uploads pending records when the network comes back. Later calls with the same
     * application do nothing.
     */
    public static synchronized void init(Context ctx, String channel, int appTid, boolean debug) {
        CoreUtil.init(ctx);
        Context appContext = CoreUtil.getContext();
        if (context == appContext) {
            return;
        }
        Config.setChannel(channel);
        logBuilder = new LogBuilder(new AthenaTransferLog(appContext, debug));
        logGroup = new AthenaLogGroup(appContext, logBuilder, appTid);
        infoGroup = new AppInfoLogGroup(appContext, null);
        infoGroup.addLogObject(new AppLogObject(appContext));
        logGroup.addLogObject(infoGroup);
        context = appContext;
        try {
            context.startService(new Intent(context, AthenaService.class));
        } catch (RuntimeException e) {
            // A background start may be refused (API 26+); records still go up with each track.
            AthenaUtils.LOG.w("AthenaService not started: " + e.getMessage());
        }
    }

    public static void setTest(boolean test) {
        Config.setTest(test);
    }

    /**
     * Switches the analytics log on or off.
     */
    public static void setDebug(boolean debug) {
        AthenaUtils.LOG = new ObjectLogUtils.Builder()
                .setGlobalTag("Athena")
                .setLogHeadSwitch(true)
                .setBorderSwitch(false)
                .setLogSwitch(debug)
                .create();
    }

    public static synchronized AthenaAnalytics getInstance(int tid) {
        AthenaAnalytics instance = INSTANCES.get(tid);
        if (instance == null) {
            instance = new AthenaAnalytics(tid);
            INSTANCES.put(tid, instance);
        }
        return instance;
    }

    public void setStepCallback(StepCallBack stepCallBack) {
        if (stepCallBack != null) {
            Config.setStepCallBack(stepCallBack);
        }
    }

    /**
     * Records the event under tid and uploads what is due, on the analytics thread. Nothing is
     * recorded before init.
     */
    public void track(final String event, TrackData data, final int tid) {
        Config.getStepCallBack().step(tid, StepCallBack.STEP_TRACK_BIGIN, "track " + event);
        if (context == null || data == null) {
            AthenaUtils.LOG.w("track " + event + " dropped: " + (context == null ? "not initialized" : "no data"));
            return;
        }
        final String json = data.getBundle().toString();
        WORKER.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    record(new Track(tid, event, json));
                } catch (Throwable t) {
                    Config.getStepCallBack().step(tid, StepCallBack.STEP_SERVICE_EXCEPTION, String.valueOf(t));
                    AthenaUtils.LOG.e("track " + event + " failed: " + t);
                }
            }
        });
    }

    private static void record(Track track) {
        logGroup.checkAthenaConfig(track.getTid());
        logGroup.saveToDB(track);
        if (track.getFlag() == -1) {
            return;
        }
        AppConfig appConfig = AppConfig.getInstance();
        if (track.getFlag() == 1 && appConfig.checkTimeMode(track.getTid()) == AppConfig.PUSH_TIME_OUT) {
            // Merged events are kept in event files; when their push time is out they become one
            // record, which checkUpload below submits.
            logBuilder.setTid(track.getTid());
            logBuilder.setStreamFlag(appConfig.queryOrGenConfigByTid(track.getTid()).getTidConfig().getStreamFlag());
            infoGroup.traversalInfo(logBuilder, track);
        }
        logGroup.traversalInfo(logBuilder, track);
        logBuilder.submitJson();
    }
}
