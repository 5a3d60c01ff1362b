/*
 * Forwards log records to UploadRecorder. Saving and submitting pass the recorder a flag that is
 * true for every stream except STREAM_FLAG_REAL, and submitting registers this object as the
 * upload listener. The pending count is the recorder's total size. Upload results are only logged.
 */
package com.transsion.athena.data.transfer;

import android.content.Context;

import com.transsion.athena.upload.UploadRecorder;
import com.transsion.athena.utils.AthenaUtils;

public class AthenaTransferLog extends NetWorkTransferLog {
    private static final String TAG=AthenaTransferLog.class.getName();
    public static final int MAX_FILE_SIZE =3072000;

    public AthenaTransferLog(Context context, boolean isDebug) {
        super(context, isDebug);
        // The recorder is set up with the same byte limit as MAX_FILE_SIZE, written as a literal.
        UploadRecorder.setup(context,3072000L);
    }


    @Override
    public void saveRecord(String tid, String message, int streamFlag) {
        // STREAM_FLAG_UNKNOWN also maps to true here, so it is treated like the fixed stream.
        UploadRecorder.writeRecord(streamFlag!=STREAM_FLAG_REAL,message,tid);
    }

    @Override
    protected void submitRecords(int streamFlag) {
        AthenaUtils.LOG.i("submitRecords streamFlag:"+streamFlag);
        UploadRecorder.uploadRecords(streamFlag!=STREAM_FLAG_REAL,this);
    }

    @Override
    protected long getPendingCount() {
        return UploadRecorder.getTotalSize();
    }

    @Override
    public void uploadState(String tid, boolean success) {
        AthenaUtils.LOG. i("upload tid:"+tid+" result is "+success);
    }
}
