package com.telnovel.tudcsdk.constant;

/**
 * 打包SDK 每次的开关配置，主要如下参数：
 *  1、是否debug模式打包；
 *  2、签名为priveat或者release签名；
 *  3、外部SDK版本；
 *  4、服务器环境配置，测试、预发、线上；
 *
 *  <p>打包注意事项：</p>
 *  release签名的apk，必须
 *  1、isDebugModel设置为false;
 *  2、setIsReleaseSignature 设置为true;
 *  3、SDK_VERSION后缀添加的必须为release(发布)，该后缀主要用于区分同一个版本号；
 *  4、mCurRuntimeEnviromment设置为release;
 *  newServer 如果需要使用新的环境改成true
 *
 */
public class BuildApkConfig {


    /** 控制SDK是否为debug模式，发布到市场的为false，否则为true **/
    private static boolean isDebug = true;

    /** 签名SDK的签名类型，注意，如果是release,不要开启SDK内部类的混淆或删除SDK的内部proguard文件,
     * 必须打开第三方注册和登陆的合法性验证 **/
    private static boolean isReleaseSignature = true;

    /** SDK版本号，后缀主要用于区分打包SDK版本 **/
    public static final String SDK_VERSION = "1.0.9_cusv_20171110_10_56";

    /**      服务器环境区别如下         **
     *  SERVER_TYPE_TEST: 内部测试环境
     *  SERVER_TYPE_OT: 95环境
     *  SERVER_TYPE_INTL: 预发布环境
     *  SERVER_TYPE: 正式发布环境
     **/
    private static int mCurRuntimeEnviromment = 2;

    //true是加密／解密机，false是HBase机
    private static boolean newServer = true;
    public static boolean isDebugModel() {
        return isDebug;
    }

    public static void setDebugMode(boolean isVeryDebug) {
        isDebug = isVeryDebug;
    }

    public static boolean isReleaseSignature() {
        return isReleaseSignature;
    }

    /**
     * MidCoreWrapper sends the opposite of this flag as isdebug, so set it before initMidCore
     * runs.
     */
    public static void setIsReleaseSignature(boolean isReleaseSignature) {
        BuildApkConfig.isReleaseSignature = isReleaseSignature;
    }

    /** 获取当前服务器类型 */
    public static int getServerType() {
        // Returns whatever value was last set. setRuntimeEnvironment does no range check, so any
        // int passes through.
        return mCurRuntimeEnviromment;
    }

    /**  设置当前服务器类型, SDK内部接口测试使用    */
    public static void setRuntimeEnvironment(int secResEnv) {
        mCurRuntimeEnviromment = secResEnv;
    }

    /**
     * true是加密／解密机，false是HBase机
     * @param isnewServer
     */
    public static void setNewServer(boolean isnewServer){
        // Only read back through isNewServer.
        newServer = isnewServer;
    }

    /**
     * 是否是新服务器
     * @return
     */
    public static boolean isNewServer(){
        return newServer;
    }

}
