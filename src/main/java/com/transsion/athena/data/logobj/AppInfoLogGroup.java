/*
 * Wraps the output of its child log objects in a record that starts from device and app defaults.
 * traversalInfo builds the default JSON from the callback bundle plus aid, vid and cmd5, then
 * stamps tid and GA id on a NormalData. It starts a new record with that NormalData, lets the
 * children append, then flushes with endJson.
 */
package com.transsion.athena.data.logobj;

import android.content.Context;
import android.content.pm.PackageManager;

import com.transsion.athena.data.Config;
import com.transsion.athena.data.LogBuilder;
import com.transsion.athena.data.SubjoinCallBack;
import com.transsion.athena.data.TrackData;
import com.transsion.athena.entry.Track;
import com.transsion.athena.entry.data.NormalData;
import com.transsion.core.deviceinfo.DeviceInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class AppInfoLogGroup extends LogGroup {
    
    
    private SubjoinCallBack subjoinCallBack;
    /**
     * Reused across traversals; each traversal overwrites its tid and GA id, and its default JSON
     * too unless building it fails.
     */
    private NormalData normalData = new NormalData();

    public AppInfoLogGroup(Context context, SubjoinCallBack subjoinCallBack) {
        super(context);
        this.subjoinCallBack = subjoinCallBack;
    }

    public void traversalInfo(LogBuilder logBuilder, Track track) {

        // Must run before makeJson so the NormalData carries the current defaults.
        buildDefaultJson();
        normalData.setTid(logBuilder.getTid());
        normalData.setGaId(DeviceInfo.getGAId());
        // replace true makes this NormalData the job that starts any new record after a size
        // flush.
        logBuilder.makeJson(normalData, true);
        super.traversalInfo(logBuilder, track);
        logBuilder.endJson();
    }

    private void buildDefaultJson() {
        JSONObject objectJson = null;
        try {
           if (subjoinCallBack != null) {
                TrackData trackData = subjoinCallBack.doGetDefaultData();
                // A null bundle falls through to the fresh empty object below.
                objectJson = trackData.getBundle();
            }
            if (objectJson == null) {
                objectJson = new JSONObject();
            }
            String aid = DeviceInfo.getAndroidID();
            String pkg = context.getPackageName();
            String versionName = context.getPackageManager().getPackageInfo(pkg, 0).versionName;
            objectJson.put("aid", aid);
            objectJson.put("vid", versionName);
            objectJson.put("cmd5", Config.getCmd5());
            normalData.setDefaultJson(objectJson.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

}
