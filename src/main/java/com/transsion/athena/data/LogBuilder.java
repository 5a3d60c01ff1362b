/*
 * Collects log records in a one-slot JSON buffer and hands them to TransferLog. makeJson lets a
 * BuildJob create or extend the buffered record and flushes it with saveRecord once its text
 * reaches 512,000 characters. endJson flushes whatever remains, and submitJson asks TransferLog to
 * submit all saved records. Callers set tid and stream flag first, since saveRecord receives both.
 */
package com.transsion.athena.data;

import com.transsion.athena.data.transfer.TransferLog;
import com.transsion.athena.entry.data.BuildJob;
import com.transsion.athena.utils.AthenaUtils;

import org.json.JSONObject;

public class LogBuilder {
    private static final String logTag = LogBuilder.class.getName();

    private TransferLog transferLog;
    private int streamFlag = -1;
    /**
     * A one-element array so buildJson can create or replace the object the buffer holds.
     */
    private JSONObject[] jsonBuffer;
    private BuildJob buildJob;
    private int tid;

    public LogBuilder(TransferLog transferLog) {
        this.transferLog = transferLog;
        jsonBuffer = new JSONObject[1];
    }

    /**
     * With replace true the job is remembered and runs whenever the buffer is empty, starting a
     * record. With the buffer non-empty, the job passed in extends the current record.
     */
    public void makeJson(BuildJob buildJob, boolean replace) {
        if (replace) {
            this.buildJob = buildJob;
        }
        if (jsonBuffer[0] == null) {
            this.buildJob.buildJson(jsonBuffer);
        } else {
            buildJob.buildJson(jsonBuffer);
        }
        // Below 512,000 characters the record stays buffered for more makeJson calls.
        if (jsonBuffer[0].toString().length() < 512000) {
            return;
        }
        String jsonStr = jsonBuffer[0].toString();
        transferLog.saveRecord(jsonStr, tid + "", streamFlag);
        AthenaUtils.LOG.w("Beyond the limit :" + jsonStr);
        // Clearing the slot makes the next makeJson start a fresh record with the remembered job.
        jsonBuffer[0] = null;
    }

    public void endJson() {
        if (jsonBuffer[0] != null) {
            String jsonStr = jsonBuffer[0].toString();
            transferLog.saveRecord(jsonStr, tid + "", streamFlag);
            AthenaUtils.LOG.i("endJson:" + jsonStr);
            jsonBuffer[0] = null;
        }
    }

    public void submitJson() {
        // -1 means no stream flag has been set. It is reset below, so every submission needs
        // setStreamFlag again.
        if (streamFlag == -1) {
            return;
        }
        transferLog.submitAllRecords();
        streamFlag = -1;
        AthenaUtils.LOG.i("make log successfully");
    }

    public void setStreamFlag(int flag) {
        this.streamFlag = flag;
    }

    public void setTid(int tid) {
        this.tid = tid;
    }

    public int getTid() {
        return tid;
    }
}
