/*
 * In-process account logic built on the Tudcsdk SDK. It keeps the token, open id and profile in
 * static fields mirrored in the "TUDC" shared preferences, and reports results to its own listener
 * set. init has to run first: it sets up the SDK, restores the saved values, and clears the token
 * and open id when the SDK reports no login ticket. login reuses an existing ticket or opens a
 * login screen. syncProfile copies the server profile into the cached one and saves it.
 */
package com.transsion.tudcui;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.StrictMode;

import com.telnovel.tudcsdk.Tudcsdk;
import com.telnovel.tudcsdk.login.TUDCSdkInnerManager;
import com.telnovel.tudcsdk.login.model.listener.TudcInnerListener;
import com.telnovel.tudcsdk.midcore.param.TUDCUserProfiles;
import com.transsion.core.CoreUtil;
import com.transsion.core.log.LogUtils;
import com.transsion.core.utils.SharedPreferencesUtil;
import com.transsion.json.Tson;
import com.transsion.tudcthird.ui.activity.login.LoginThirdActivity;
import com.transsion.tudcui.activity.login.LoginActivity;
import com.transsion.tudcui.bean.ChangeProfile;
import com.transsion.tudcui.bean.Profile;
import com.transsion.tudcui.listeners.Listeners;
import com.transsion.tudcui.listeners.LoginListener;
import com.transsion.tudcui.listeners.LogoutListener;
import com.transsion.tudcui.listeners.ProfileSyncListener;
import com.transsion.tudcui.listeners.ProfileUpdateListener;

public final class TudcInternal {

    /**
     * An empty string means no token; isLogin tests its length.
     */
    private static String token = "";
    /**
     * Zero means no open id.
     */
    private static long openId = 0;

    private static Listeners listeners = new Listeners();
    private static Profile profile;

    public static void init(Context context, String appid){
        LogUtils.i("TUDCInternal init");
        CoreUtil.init(context);
        new LogUtils.Builder().setBorderSwitch(false).setLogHeadSwitch(true).setGlobalTag("TUDC_LIB");

        // Installs a VM policy built with no checks turned on.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        Tudcsdk.setDebugModel(true);
        Tudcsdk.setToShareTgtByAuthorize(true);  //是否允许跨应用共享登录凭证
        // The channel id joins brand, model, package name and app id with underscores.
        String manufacturer = Build.BRAND + "_" + Build.MODEL + "_" + context.getPackageName();
        Tudcsdk.setChannelId(manufacturer + "_" + appid);
        Tudcsdk.sdkInitialize(CoreUtil.getContext(), new Tudcsdk.InitializeCallback() {
            @Override
            public void onInitialized() {
            }

            @Override
            public void onPermissionError(String[] strings) {
            }
        });

        token = SharedPreferencesUtil.getInstance("TUDC").getString("TOKEN");

        openId = SharedPreferencesUtil.getInstance("TUDC").getLong("OPENID");
        profile = (Profile) SharedPreferencesUtil.getInstance("TUDC").getObject("PROFILE");
        // isLogin also logs out when a ticket exists but the saved token or open id is missing.
        if (isLogin()) {
            if (token.length() == 0 || openId == 0) {
                setToken("");
                setOpenId(0);

                logout();
            }
        } else {
            // With no login, the saved token and open id are cleared so the stored values match.
            setToken("");
            setOpenId(0);
        }

        // A blank profile makes sure getProfile2 returns an object after init.
        if (profile == null) {
            profile = new Profile();
        }
    }

    public static Listeners getListeners() {
        return listeners;
    }

    public static void login(boolean isThirdPartyLogin){
        LogUtils.i("TUDCInternal login");

        // With an existing ticket, success is reported right away with the stored open id and
        // token, and no screen is shown.
        if (TUDCSdkInnerManager.getManager().isExistTgt()) {
            loginSuccess(openId, token);
        } else {
            Intent intent = new Intent(CoreUtil.getContext(), isThirdPartyLogin ? LoginThirdActivity.class : LoginActivity.class);
            // The flag lets startActivity work when the held context is not an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            CoreUtil.getContext().startActivity(intent);
        }
    }

    public static void loginSuccess(long openId, String token) {
        listeners.loginSuccess(openId, token);
    }

    public static void logout(){
        LogUtils.i("TUDCInternal logout");
        TUDCSdkInnerManager.getManager().logOut(new TudcInnerListener.OnLogoutTudcListener() {
            @Override
            public void onLogoutSuccess() {
                listeners.logoutSuccess();
            }

            @Override
            public void onLogoutFail(int code, String error) {
                listeners.logoutFail(code, error);
            }
        });
    }

    public static void syncProfile(){
        LogUtils.i("TUDCInternal syncProfile");
        if (isLogin()) {
            // The open id is sent as its decimal string.
            TUDCSdkInnerManager.getManager().getProfile(openId + "", new TudcInnerListener.GetProfileListener() {
                @Override
                public void onGetProfileError(int type, String error) {
                    LogUtils.i("TUDCInternal onGetProfileError");
                    // On error the cached profile is replaced with a blank one and saved, so older
                    // data is dropped.
                    TudcInternal.profile = new Profile();
                    SharedPreferencesUtil.getInstance("TUDC").putObject("PROFILE", profile);
                    listeners.profileSyncFail(type, error);
                }

                @Override
                public void onGetProfileSuccess(TUDCUserProfiles tudcUserProfiles) {
                    LogUtils.i("TUDCInternal onGetProfileSuccess");
                    // Fields are set on the existing profile object, so a reference already
                    // returned by getProfile2 sees the new values.
                    profile.setNickname(tudcUserProfiles.name);
                    profile.setSex(tudcUserProfiles.sex);
                    profile.setAvatar(tudcUserProfiles.avatar);
                    profile.setBirthdate(tudcUserProfiles.birthdate);
                    profile.setCountry(tudcUserProfiles.country);
                    profile.setState(tudcUserProfiles.state);
                    profile.setCity(tudcUserProfiles.city);
                    profile.setPhone(tudcUserProfiles.phone);
                    profile.setCc(tudcUserProfiles.cc);
                    SharedPreferencesUtil.getInstance("TUDC").putObject("PROFILE", profile);
                    listeners.profileSyncSuccess();
                }
            });
        }
    }

    public static Profile getProfile2(){
        return profile;
    }

    /**
     * Only the listener given with this update hears its result.
     */
    public static void updateProfile2(Profile profile0, final ProfileUpdateListener profileUpdateListener){
        LogUtils.i("TUDCInternal updateProfile");
        final Listeners updateListeners = new Listeners();
        updateListeners.addProfileUpdateListener(profileUpdateListener);
        // Writes the current open id into the caller's profile object before it is copied.
        profile0.setOpenid(openId);
        ChangeProfile changeProfile = new ChangeProfile();
        changeProfile.clone(profile0);
        // The copied ChangeProfile is sent as JSON made by Tson.
        TUDCSdkInnerManager.getManager().updateProfile(openId + "", Tson.toJson(changeProfile), new TudcInnerListener.UpdateProfileListener() {
            @Override
            public void onUpdateProfileSuccess() {
                LogUtils.i("TUDCInternal onUpdateProfileSuccess");
                updateListeners.profileUpdateSuccess();
            }

            @Override
            public void onUpdateProfileError(int code, String error) {
                LogUtils.i("TUDCInternal onUpdateProfileError" + " " + code);
                updateListeners.profileUpdateFail(code, error);
            }
        });
    }

    public static boolean isLogin(){
        // Empty token or zero open id with a ticket present: logout starts and false is returned
        // without waiting for it to finish.
        if (token.length() == 0 || openId == 0) {
            if (TUDCSdkInnerManager.getManager().isExistTgt()) {
                logout();
                return false;
            }
        }
        return TUDCSdkInnerManager.getManager().isExistTgt();
    }

    public static void setToken(String token){
        TudcInternal.token = token;
        // Each setter writes through to preferences so that init can restore the value.
        SharedPreferencesUtil.getInstance("TUDC").putString("TOKEN", token);
    }

    public static void setOpenId(long openId){
        TudcInternal.openId = openId;
        SharedPreferencesUtil.getInstance("TUDC").putLong("OPENID", openId);
    }

    public static String getToken() {
        return token;
    }

    public static long getOpenId() {
        return openId;
    }

    public static void addLoginListener(LoginListener loginListener) {
        listeners.addLoginListener(loginListener);
    }

    public static void removeLoginListener(LoginListener loginListener) {
        listeners.removeLoginListener(loginListener);
    }

    public static void addLogoutListener(LogoutListener logoutListener) {
        listeners.addLogoutListener(logoutListener);
    }

    public static void removeLogoutListener(LogoutListener logoutListener) {
        listeners.removeLogoutListener(logoutListener);
    }

    public static void addProfileSyncListener(ProfileSyncListener profileSyncListener) {
        listeners.addProfileSyncListener(profileSyncListener);
    }

    public static void removeProfileSyncListener(ProfileSyncListener profileSyncListener) {
        listeners.removeProfileSyncListener(profileSyncListener);
    }
}
