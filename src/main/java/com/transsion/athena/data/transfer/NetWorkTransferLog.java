/*
 * Base transfer log that drives submission across the stream flags and decides per tid whether the
 * current network allows an upload. Subclasses supply the pending count and the per-stream submit.
 * submitAllRecords checks the pending count before each stream so that an emptied queue stops
 * further submits. canUpload reads each tid's network flag from AppConfig.
 */
package com.transsion.athena.data.transfer;

import android.content.Context;

import com.transsion.athena.data.Config;
import com.transsion.athena.entry.config.AppConfig;
import com.transsion.athena.upload.UploadRecorder;
import com.transsion.athena.utils.AthenaUtils;
import com.transsion.core.utils.NetUtil;

public abstract class NetWorkTransferLog implements TransferLog, UploadRecorder.UploadListener {
    public static final int NETWORK_FLAG_WIFI = 1;
    private static final String TAG = NetWorkTransferLog.class.getName();
    protected Context context;
    private boolean enabled = false;

    public NetWorkTransferLog(Context context, boolean isDebug) {
        this.context = context;
        enabled = isDebug;
    }

    @Override
    public void submitAllRecords() {
        Config.getStepCallBack().step(0, 104, "submitAllRecords");
        // The loop covers flags 0 and 1 (STREAM_FLAG_COUNT is 2). The count is read again before
        // each flag because the previous submit may have drained the queue.
        for (int streamFlag = STREAM_FLAG_REAL; streamFlag < STREAM_FLAG_COUNT; streamFlag++) {
            if (getPendingCount() > 0) {
                submitRecords(streamFlag);
            }
        }
        if (getPendingCount() > 0) {
            if (!AthenaUtils.isWifi(context)) {
                handleNoWifi();
            }
        }
    }

    private void handleNoWifi() {
    }
    @Override
    public boolean canUpload(String tid,int line) {
        // A tid that is not a decimal integer makes Integer.valueOf throw NumberFormatException.
        int networkFlag = AppConfig.getInstance().queryNetWorkFlag(Integer.valueOf(tid));
        AthenaUtils.LOG.i("networkFlag :" + networkFlag + " tid:" + tid);
        boolean isCan = true;
        // Flag 1 needs Wi-Fi and flag 0 needs any data connection. Any other flag value, for
        // example 2, always denies the upload and reports step 165.
        if ((networkFlag == 1 && AthenaUtils.isWifi(context)) || (networkFlag == 0 && AthenaUtils.isDataConnected(context))) {
            isCan = true;
        } else {
            isCan = false;
            Config.getStepCallBack().step(Integer.parseInt(tid), 165, "Network Flag:" + networkFlag + " NetState:" + NetUtil.getNetworkType()+" lineNumber:"+line);
        }
        return isCan;
    }


    protected abstract long getPendingCount();

    protected abstract void submitRecords(int streamFlag);
}
