/*
 * Sends analytics events to both Athena and Firebase Analytics through one process-wide instance.
 * The instance is built on first use from the given Context. Its constructor also forwards
 * Athena's internal step callbacks to Firebase as events. reportData sends the same parameter map
 * to both services. reportUserEvent builds device parameters through TrackBaseParam, sending the
 * full set to Firebase and a smaller set to Athena. Event names share the VERSION prefix, as the
 * UserEvent names show.
 */
package com.velsatec.xcloud.report;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.util.Preconditions;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.transsion.athena.data.StepCallBack;
import com.transsion.athena.data.TrackData;
import com.transsion.ga.AthenaAnalytics;

import java.util.Iterator;
import java.util.Map;

public class ReporterHelper {

    // Athena app id
    public static final int TID = 0;
    public static final String VERSION = "a0094_";

    private static String TAG = "Track";
    /**
     * Read once when the class loads, so changing the log level of the "Track" tag later has no
     * effect until the process restarts.
     */
    private static boolean DEBUG_ENABLED = Log.isLoggable(TAG, Log.VERBOSE);

    private static ReporterHelper instance;

    private final AthenaAnalytics athenaAnalytics;
    private final FirebaseAnalytics firebaseAnalytics;

    public interface UserEvent {
        String OPEN = VERSION + "open";
        String CLICK_ICON = VERSION + "userInfo";
        String BACK_UP = VERSION + "backUp";
        String RESTORE = VERSION + "restore";
        String AD_REQUEST = VERSION + "adRequest";
        String AD_RESPONSE = VERSION + "adResponse";
        String SHOW_GIFT_AD = VERSION + "showGiftAd";
        String SCROLL = VERSION + "scroll";
    }

    private ReporterHelper(Context context) {
        athenaAnalytics = AthenaAnalytics.getInstance(TID);
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        // Each Athena step becomes a Firebase event. Its name is VERSION plus the level plus
        // "_step", so level 2 gives "a0094_2_step", with the step number, the message and the
        // current time in milliseconds as parameters.
        athenaAnalytics.setStepCallback(new StepCallBack() {
            @Override
            public void step(int level, int step, String s) {
                long currentTimeMillis = System.currentTimeMillis();
                Bundle bundle = new Bundle();
                bundle.putInt("step", step);
                bundle.putString("data", s);
                bundle.putLong("ts", currentTimeMillis);
                firebaseAnalytics.logEvent(VERSION + level + "_step", bundle);
            }
        });
    }

    /**
     * Only the first call's Context is used to build the instance, and later calls get the same
     * instance whatever Context they pass.
     */
    public static ReporterHelper getsInstance(Context context) {
        if(instance == null) {
            synchronized (ReporterHelper.class) {
                if(instance == null) {
                    instance = new ReporterHelper(context);
                }
            }
        }
        return instance;
    }

    public void reportData(String eventName, Map map) {
        if (DEBUG_ENABLED) {
            Log.d(TAG, "reportData:event_name:" + eventName);
        }
        // Athena is sent the event before Firebase, each with the same map. With a null map
        // neither service records anything.
        reportDataToAthena(eventName, map);
        reportDataToFirebase(eventName, map);
    }

    @SuppressLint("RestrictedApi")
    public void reportUserEvent(String eventName) {
        // A null event name throws NullPointerException here, before any parameters are gathered.
        Preconditions.checkNotNull(eventName);
        TrackBaseParam param = new TrackBaseParam();
        // A new TrackBaseParam is built for each event, so the timestamp is taken at this call.
        // Firebase gets all nine fields and Athena gets five.
        reportDataToFirebase(eventName, param.getBaseParam());
        reportDataToAthena(eventName, param.getForAthenaData());
    }

    public void reportDataToFirebase(String eventName, Map params) {
        // Each entry is copied as a string into a Bundle, so keys and values must be Strings. A
        // null map logs no event at all, not even one with no parameters.
        if (params != null) {
            Bundle bundle = new Bundle();
            Iterator iterator = params.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = (Map.Entry<String, String>) iterator.next();
                bundle.putString(entry.getKey(), entry.getValue());
            }
            firebaseAnalytics.logEvent(eventName, bundle);
        }
    }

    /**
     * Copies each String entry into a TrackData and tracks it under the app id TID. A null map
     * sends nothing.
     */
    public void reportDataToAthena(String eventName, Map<String, String> params) {
        if (params != null) {
            TrackData trackData = new TrackData();
            Iterator iterator = params.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = (Map.Entry<String, String>) iterator.next();
                trackData.add(entry.getKey(), entry.getValue());
            }
            athenaAnalytics.track(eventName, trackData, TID);
        }
    }

}
