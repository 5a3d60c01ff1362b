/*
 * Compile-time constants shared across the logging code: endpoints for three server environments,
 * a package size limit, key prefixes, preference file and key names, reserved tid numbers, a
 * folder name, the two merge-type tokens and an intent action string. Config picks one endpoint of
 * each kind from these by its environment flags.
 */
package com.transsion.athena.constant;

public final class Constants {
    
    public static final long DEFAULT_DURATION = 0L;
    
    /**
     * The test, online and alpha groups each give a log-config, an upload and a secret endpoint,
     * and Config returns exactly one of each kind.
     */
    public static final String TEST_LOG_CONFIG_URL = "https://ds-test.logserver.example/logconf/v1/uploadconf";
    public static final String TEST_UPLOAD_URL = "https://ds-test.logserver.example/athena/checkpoint/v1/upload";
    public static final String TEST_ATHENA_CONFIG_URL = "https://ds-test.logserver.example/logconf/v1/secret";
    public static final String ONLINE_LOG_CONFIG_URL = "https://ds.logserver.example/logconf/v1/uploadconf";
    public static final String ONLINE_UPLOAD_URL = "https://ds.logserver.example/athena/checkpoint/v1/upload";
    public static final String ONLINE_ATHENA_CONFIG_URL = "https://ds.logserver.example/logconf/v1/secret";
    public static final String ALPHA_LOG_CONFIG_URL = "http://192.168.1.176:8001/logconf/v1/uploadconf";
    public static final String ALPHA_UPLOAD_URL = "http://192.168.1.176:8099/athena/checkpoint/v1/upload";
    public static final String ALPHA_ATHENA_CONFIG_URL = "http://192.168.1.176:8001/logconf/v1/secret";
    
    /**
     * 300 * 1024 * 3 = 921,600.
     */
    public static final int PACKAGE_SIZE = 300 * 1024 * 3;
    
    
    public static final String FIXED_TIME_PREFIX = "f_";
    public static final String REAL_TIME_PREFIX = "r_";
    
    public static final String SP_FILE_NAME = "athena";
    public static final String SP_COMMON_MD5 = "common_md5";
    public static final String SP_COMMON_DATA_UPLOADED = "common_data_uploaded";
    public static final String SP_DEVICE_DATA_UPLOADED = "device_data_uploaded";
    
    public static final int GLOBAL_TID_DEVICE = 2;
    public static final int GLOBAL_TID_COMMON = 3;
    public static final int RESERVED_TID = 10;
    
    public static final String FOLDER = "data_recorder";
    
    /**
     * Suffix tokens written after "&" in a track value: AppLogObject.saveToDB sums "add" values as
     * longs and collects "append" values in a JSON array.
     */
    public static final String TYPE_ADD = "add";
    public static final String TYPE_APPEND = "append";
    
    public static final String GP_SERVER = "com.transsion.phonemanager.intent.action.BINDER_POOL_SERVICE";
}
