/*
 * Receives progress reports as a tid, a numeric step code and a detail text. The constants name
 * the codes: 101 and 121 to 123 for track start, 160 to 166 for config and save steps, 102 to 111
 * for handling and submission, and 200 for a service exception.
 */
package com.transsion.athena.data;

public interface StepCallBack {

    public void step(int tid, int step, String detail);

    public static int STEP_TRACK_BIGIN = 101;
  
    public static int STEP_GET_CONFIG = 160;

    public static int STEP_GET_CONFIG_RESULT = 161;
    public static int STEP_SAVE_FLAG = 162;

    public static int STEP_TIME_MODE = 163;
    public static int STEP_GET_CONFIG_CONTENT = 164;
    public static int STEP_NO_NETWORK = 165;
    public static int STEP_CHECK_GOOGLE = 166;

    public static int HANDLE_SAVE_DATA = 102;
    public static int HANDLE_TRAVERSAL_INFO = 103;
    public static int SUBMIT_ALL_RECORDS = 104;
    public static int SUBMIT_DATA_SIZE = 105;
    public static int SUBMIT_DATA_FILE = 106;
    public static int SUBMIT_RESULT_CODE = 107;
    public static int SUBMIT_SUCCESS = 108;
    public static int SUBMIT_END = 109;
    public static int SUBMIT_NET_ERROR = 110;
    public static int SUBMIT_UPLOAD_SUCCESS_LINE = 111;
    public static int STEP_TRACK_BIGIN_1 = 121;
    public static int STEP_TRACK_BIGIN_2 = 122;
    public static int STEP_TRACK_BIGIN_3 = 123;

    public static int STEP_SERVICE_EXCEPTION = 200;

}
