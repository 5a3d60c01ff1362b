package com.telnovel.tudcsdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.telnovel.tudcsdk.constant.BuildApkConfig;
import com.telnovel.tudcsdk.internal.MidCoreWrapper;
import com.telnovel.tudcsdk.utils.LogUtils;
import com.telnovel.tudcsdk.utils.ValidateUtil;
import com.transsion.core.CoreUtil;

/**
 * The core class of the SDK, through which the SDK is initialized and configured.
 * 入口 SDK 类，核心控制类，SDK的初始化和配置 类
 *
 */

public final class Tudcsdk {

    public static final  String TAG = Tudcsdk.class.getSimpleName();
    private static Boolean  sdkInitialized  = false ;
    /**
     * getCallbackRequestCodeOffset returns this value only after calling
     * ValidateUtil.sdkInitialized().
     */
    private static int      callbackRequestCodeOffset       = 44976;
    private static Context  applicationConext               = null ;
    /**
     * An empty value means not loaded yet. The app id, key and secret getters reread manifest
     * meta-data for as long as their value stays empty.
     */
    private static String   mUserApp_Id                     = "";
    private static String   mUserApp_Key                    = "";
    private static String   mUserApp_Secret                 = "";
    private static String   mGoogleServerClientId           = "";
    private static String   mFaceBookAppId                  = "";
    private static String   mTwitterKey                     = "";
    private static String   mTwitterSecret                  = "";
    private static InitializeCallback mInitializeCallback   = null;
    /**
     * Set by sdkInitialize from the permission check, and false before it runs.
     */
    private static Boolean isMidCoreInitCorrectly           = false;
    private static boolean  toShareTgtByAuthorize           = false;
    private static boolean  allowToLoginByShareTgt          = true;
    private static String   mChannelId                      = "";
    private static int      appFrontCount                   = 0;
    /**
     * Environment codes meant for setRuntimeEnvironment.
     */
    public static int RUN_ENVIRONMENT_TEST                  = 0 ;   // 测试环境
    public static int RUN_ENVIRONMENT_PROD                  = 2 ;   // 生产服务器环境
    public static int RUN_ENVIRONMENT_PRE_PROD              = 3 ;   // 准生产服务器环境
    public static int RUN_ENVIRONMENT_MUTIDATA              = 4 ;   // 多数据源


    /**
     * Use this method to initialize the SDK.You must call this method before calling any other method.
     * 初始化SDK，在调用SDK任何其他方法之前，必须调用此方法。
     */


    public static synchronized void sdkInitialize(final Context applicationConext) {
        // Same as the two-argument form with no callback.
        sdkInitialize(applicationConext, null);
    }


    /**
     * Use this method to initialize the SDK. You must call this method before calling any other method.
     * 使用此方法初始化SDK，在调用SDK任何其他方法之前，必须调用此方法。
     * @param applicationContext
     * @param  initializeCallback An optional InitializeCallback to be notified when the SDK is initialized.
     *                            一个可选的`InitializeCallback'，当SDK被初始化时进行通知。
     */

    public static synchronized  void sdkInitialize(Context applicationContext ,
                                                   final InitializeCallback initializeCallback) {

        // CoreUtil receives the context first. The lazy getters below later reload meta-data
        // through CoreUtil.getContext().
        CoreUtil.init(applicationContext);
        mInitializeCallback=  initializeCallback;
        applicationConext =  applicationContext;
        // Set before the permission check, so isInitialized reports true whichever branch runs.
        sdkInitialized  = true;

        ValidateUtil.notNull(applicationContext, "applicationContext");
        // Only fields that are still empty are filled, so values loaded earlier are kept.
        loadDefaultsFromMetadata(applicationContext);
        // 校验宿主是否具备所需权限，MidCore 在两种情况下都会初始化
        if (ValidateUtil.checkPermissions()) {
            LogUtils.i(TAG, "-sdkInitialize------NOT OK--Leak Permission");
            isMidCoreInitCorrectly = false ;
            MidCoreWrapper.initMidCore(applicationContext);
            LogUtils.i(TAG, "-MidCoreInitialize------NOT OK--");
        } else {
            isMidCoreInitCorrectly = true;
            MidCoreWrapper.initMidCore(applicationContext);
            LogUtils.i(TAG, "-sdkInitialize------OK-");
            LogUtils.i(TAG, "-MidCoreInitialize------OK");
            // The callback fires only on the path where permissions pass, after MidCore has been
            // initialized.
            if (mInitializeCallback != null) {
                mInitializeCallback.onInitialized();
            }
        }

    }


    // 从APP 的配置文件(manifest meta-data)中 获取 app id、key、secret 以及第三方登录的配置

    static void loadDefaultsFromMetadata(Context context) {
        if (context != null) {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = null;
            try {
                applicationInfo = packageManager.getApplicationInfo(
                        context.getPackageName(), PackageManager.GET_META_DATA);
            } catch (PackageManager.NameNotFoundException e) {
                // A missing package leaves every field unchanged instead of failing.
                return;
            }
            if (applicationInfo != null && applicationInfo.metaData != null) {
                if (TextUtils.isEmpty(mUserApp_Id)) {
                    Object appId = applicationInfo.metaData.get("com.telnovel.tudc.APPID");
                    if (appId instanceof String) {
                        mUserApp_Id = (String) appId;
                    } else if (appId instanceof Integer) {
                        throw new TudcsdkException(
                                "App Ids cannot be directly placed in the manifest." +
                                        "They must be placed in the string resource file.");
                    }
                }

                if (  TextUtils.isEmpty(mUserApp_Key)  ) {
                    Object appKey = applicationInfo.metaData.get("com.telnovel.tudc.APPKEY");
                    if (appKey instanceof String) {
                        mUserApp_Key = (String) appKey;
                    } else if (appKey instanceof Integer) {
                        throw new TudcsdkException("App Ids cannot be directly placed in the manifest.They must be placed in the string resource file.");
                    }
                }

                if (  TextUtils.isEmpty(mUserApp_Secret)  ) {
                    Object appKey = applicationInfo.metaData.get("com.telnovel.tudc.APPSECRET");
                    if (appKey instanceof String) {
                        mUserApp_Secret = (String) appKey;
                    } else if (appKey instanceof Integer) {
                        throw new TudcsdkException("App Ids cannot be directly placed in the manifest.They must be placed in the string resource file.");
                    }
                }

                // Third-party keys are optional. A missing or non-string value is skipped without
                // an error.
                if (  TextUtils.isEmpty(mGoogleServerClientId)  ) {
                    Object googleClientServerId = applicationInfo.metaData.get("com.google.server.clientId");
                    if (googleClientServerId instanceof String) {
                        mGoogleServerClientId = (String) googleClientServerId;
                    }
                }

                if (  TextUtils.isEmpty(mFaceBookAppId)  ) {
                    Object facebookAppid = applicationInfo.metaData.get("com.facebook.sdk.ApplicationId");
                    if (facebookAppid instanceof String) {
                        mFaceBookAppId = (String) facebookAppid;
                    }
                }

                if (   TextUtils.isEmpty( mTwitterKey   )  ) {
                    Object twitterKey = applicationInfo.metaData.get("com.twitter.sdk.twitterKey");
                    if (twitterKey instanceof String) {
                        mTwitterKey = (String) twitterKey;
                    }
                }

                if (  TextUtils.isEmpty(mTwitterSecret) ) {
                    Object twitterSecret = applicationInfo.metaData.get("com.twitter.sdk.twitterSecret");
                    if (twitterSecret instanceof String) {
                        mTwitterSecret= (String) twitterSecret;
                    }
                }
            }
        }
    }



    /**
     * @return True if the SDK has been initialized, false otherwise.
     */
    public static synchronized boolean isInitialized() {
        // True after sdkInitialize has run, even when the permission check failed.
        return sdkInitialized;
    }

    /**
     * if the midcore is init ok , yes true , else false
     */
    public static Boolean getIsMidCoreInitCorrectly(){
        // False before sdkInitialize and after a failed permission check.
        return  isMidCoreInitCorrectly;
    }


    /**
     * Sets whether logging of debug messages is enabled.
     *  设置是否启用调试消息的日志。
     * @param debug
     */
    public synchronized static void  setDebugModel(boolean debug) {
        BuildApkConfig.setDebugMode(debug) ;
    }


    /**
     *  that TUDC  whether the Share Tgt Token When Authorizing TUDC, the default is false
     * @param   isToShareTokenWhenAuthorizing true if do  , false if not do
     *
     */
    public synchronized static void setToShareTgtByAuthorize(boolean  isToShareTokenWhenAuthorizing) {
        Tudcsdk.toShareTgtByAuthorize = isToShareTokenWhenAuthorizing;
    }

    /**
     * set the Channel Id. 设置渠道id
     * @param channelId
     */
    public synchronized static void  setChannelId(String channelId) {
        // Stored as given. Null is not rejected.
        Tudcsdk.mChannelId = channelId;
    }

    /**
     * return the ChannelId
     * 返回  渠道id
     */
    public static String  getChannelId() {
       // Empty until setChannelId is called.
       return    Tudcsdk.mChannelId ;
    }

    /**
     * set the true if it's Release Signature. else the false.
     * 设置是否是为Release的签名
     * @param isRelease
     *
     */
    public synchronized static void  setIsReleaseSignature(boolean  isRelease){
        BuildApkConfig.setIsReleaseSignature(isRelease);
    }

    /**
     * return true if it's Release Signature, else false.
     * 返回是否是为Release的签名
     */
    public static boolean isReleaseSignature(){
          return     BuildApkConfig.isReleaseSignature();
    }


    /**
     * get the state of will the Share Tgt Token when Authorizing
     * 获取将要使用的共享Tgt令牌验证的状态
     */
    public  synchronized static boolean getToShareTgtByAuthorizeState() {
        return toShareTgtByAuthorize;
    }

    /**
     *
     * 允许或不允许通过共享tgt登录，默认是允许的
     * @param allowOrNot
     */
    public  synchronized static void setAllowToLoginBySharedTgt(boolean allowOrNot) {
        Tudcsdk.allowToLoginByShareTgt =    allowOrNot ;
    }

    /**
     * allow to login by get the state of allowToLoginByShareTgt.
     *
     * @return  the state of allowToLoginByShareTgt
     */
    public static   boolean  getAllowToLoginBySharedTgtStatus() {
        return  allowToLoginByShareTgt ;
    }


    /**
     * Gets the offset used by the SDK for the request codes of the callbacks.
     * The SDK must be initialized first.
     * @return  The request code offset.
     */
    public static  int    getCallbackRequestCodeOffset() {
        ValidateUtil.sdkInitialized();
        return callbackRequestCodeOffset;
    }

    /**
     * Gets the application context which was set at initialization.
     * 获取在初始化时设置的应用程序上下文。
     * @return The application context.
     */
    public static  android.content.Context getApplicationContext(){
           return   applicationConext;
    }

    /**
     * Gets the Tudc Application Id  of the current SDK application by reading the string value of "com.telnovel.tudc.APPID" from the Apllication's package metadata.
     *  获取当前SDK应用程序的Tudc应用程序ID，方法是从应用程序的包元数据中读取“com.telnovel.tudc.APPID”的字符串值。
     * @return The Tudc Application Id of the SDK application or an empty string if the meta-data tag does not exist in the Apllication's package.
     */
    public static  String getUserApp_Id() {
        // The lazy reload covers calls made before sdkInitialize has filled the field. A value
        // that stays empty triggers a new meta-data read on every call.
        if (    TextUtils.isEmpty( mUserApp_Id )    ) {
            Context  mContext = CoreUtil.getContext() ;
            loadDefaultsFromMetadata(mContext);
        }
        return mUserApp_Id ;
    }

    /**
     *  Gets the Tudc Application Key of the current SDK application by reading the string value of "com.telnovel.tudc.APPKEY" from the Apllication's package metadata.
     */
    public   static  String getUserApp_Key(){
            // Same lazy reload as getUserApp_Id.
            if ( TextUtils.isEmpty( mUserApp_Key  )  ){
                Context mContext =CoreUtil.getContext() ;
                loadDefaultsFromMetadata(mContext);
            }
            return mUserApp_Key ;
    }

    /**
     * Gets the Tudc Application Secret of the current SDK application by reading the string value of "com.telnovel.tudc.APPSECRET" from the Apllication's package metadata.
     */

    public   static  String  getmUserApp_Secret(){
        // Same lazy reload as getUserApp_Id.
        if ( TextUtils.isEmpty( mUserApp_Secret  )  ){
            Context mContext =CoreUtil.getContext() ;
            loadDefaultsFromMetadata(mContext);
        }
        return mUserApp_Secret ;
    }

    /**
     * get the Google server client id
     * @return the Google server client id if configed
     */
    public  static  String  getGoogleServerClientId(){
        // Unlike the app id, key and secret getters, these do not reload. They stay empty until
        // loadDefaultsFromMetadata has run.
        return mGoogleServerClientId;
    }

    /**
     * get the FaceBook app id
     * @return  the  FaceBook app id  if configed
     */
    public  static  String  getFaceBookAppId(){
         return mFaceBookAppId;
    }


    /**
     * get the Twitter Key
     * @return the twitter key if configed
     */
    public  static  String  getTwitterKey(){
        return  mTwitterKey ;
    }

    /**
     * get the Twitter Secret
     * @return  twitter secret if configed
     */
    public  static  String  getTwitterSecret(){
        return  mTwitterSecret ;
    }


    /**
     * get the InitializeCallback if you has just called the sdkInitialize
     */
    public static InitializeCallback getInitializeCallback(){
        // Null when sdkInitialize was called without a callback.
        return mInitializeCallback ;
    }


     /**
      * Forwards the value to BuildApkConfig. The RUN_ENVIRONMENT constants above are the intended
      * values.
      */
     public static void    setRuntimeEnvironment(int  environment){
         BuildApkConfig.setRuntimeEnvironment(environment);
     }

    public static int   getRuntimeEnvironment() {
          return   BuildApkConfig.getServerType() ;
    }


    /**
     * In sdkInitialize only onInitialized is called, and only when the permission check passes.
     */
    public interface InitializeCallback {
        void onInitialized();
        void onPermissionError(String[] strings);
    }


}
