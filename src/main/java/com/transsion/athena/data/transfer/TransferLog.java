/*
 * Constants and entry points shared by the transfer logs: two real stream flags, an unknown flag,
 * and save/submit operations.
 */
package com.transsion.athena.data.transfer;

public interface TransferLog {
    public static final int STREAM_FLAG_REAL=0;
    public static final int STARTM_FLAG_FIXED=1;
    public static final int STREAM_FLAG_UNKNOWN=-1;

    /**
     * Evaluates to 2, so loops from STREAM_FLAG_REAL below this bound visit 0 and 1 and never the
     * unknown flag -1.
     */
    public static final int STREAM_FLAG_COUNT=STARTM_FLAG_FIXED+1;

    public void saveRecord(String tid,String message,int streamFlag);

    public void submitAllRecords();
}
