/*
 * Static front end that binds to a remote service and forwards account calls to it over an AIDL
 * interface. init binds to the service in the separate package when that package is installed and
 * to the app's own package otherwise. Results come back as action codes through the task callback,
 * which turns them into events on the shared listeners. Until the connection arrives, service is
 * null; each forwarding call then catches the resulting exception and returns false, null, 0 or a
 * null profile.
 */
package com.transsion.tudcui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.os.RemoteException;

import com.transsion.core.CoreUtil;
import com.transsion.core.log.LogUtils;
import com.transsion.tudcui.bean.Profile;
import com.transsion.tudcui.ext.ITaskCallback;
import com.transsion.tudcui.ext.ITudcStub;
import com.transsion.tudcui.ext.InternalProfile;
import com.transsion.tudcui.listeners.InitListener;
import com.transsion.tudcui.listeners.Listeners;
import com.transsion.tudcui.listeners.LoginListener;
import com.transsion.tudcui.listeners.LogoutListener;
import com.transsion.tudcui.listeners.ProfileSyncListener;

import java.util.List;

public class TUDC {

    /**
     * Package-visible so that TudcServiceConnection and TudcTaskCallback can raise events on the
     * same listener set.
     */
    static Listeners listeners = new Listeners();

    /**
     * Set when the connection is made and cleared when it drops.
     */
    static ITudcStub service;
    /**
     * Registered with the service when it connects; the service reports actions through it.
     */
    static ITaskCallback taskCallback = new TudcTaskCallback();
    private static ServiceConnection serviceConnection = new TudcServiceConnection();

    private TUDC() {}

    public static void init(Context context, String appid){
        LogUtils.i("TUDC init");
        CoreUtil.init(context);
        Intent intent = new Intent();
        // The installed package takes priority over the service bundled in the calling app.
        if (isPackageInstalled(CoreUtil.getContext(), "com.transsion.tudc")) {
            intent.setComponent(new ComponentName("com.transsion.tudc", "com.transsion.tudcui.ext.IRemoteService"));
        } else {
            intent.setComponent(new ComponentName(CoreUtil.getContext().getPackageName(), "com.transsion.tudcui.ext.IRemoteService"));
        }
        // The service initialises the SDK with this app id.
        intent.putExtra("appid", appid);
        // BIND_AUTO_CREATE starts the service if it is not running; the proxy arrives later in
        // TudcServiceConnection.onServiceConnected.
        CoreUtil.getContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        new LogUtils.Builder().setBorderSwitch(false).setLogHeadSwitch(true).setGlobalTag("TUDC_LIB");
    }

    public static void unInit(){
        try {
            // The callback is unregistered before unbinding; if the service never connected, the
            // exception is caught and unbinding still runs.
            service.unregisterCallback(taskCallback);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        CoreUtil.getContext().unbindService(serviceConnection);
    }

    private static boolean isPackageInstalled(Context context, String pkgName) {
        // Scans every installed package and compares names ignoring case.
        List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
        for (int i = 0; i < packages.size(); i++) {
            PackageInfo packageInfo = packages.get(i);
            if (packageInfo.packageName.equalsIgnoreCase(pkgName))
                return true;
        }
        return false;
    }

    public static void login(){
        login(false);
    }

    public static void login(boolean isThirdPartyLogin){
        LogUtils.i("TUDC login, isThird:" + isThirdPartyLogin);
        try {
            service.login(isThirdPartyLogin);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registration starts the same non-third-party login call as login().
     */
    public static void register(){
        login();
    }

    public static void logout(){
        LogUtils.i("TUDC logout");
        try {
            service.logout();
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Profile getProfile(){
        Profile profile1 = null;
        try {
            InternalProfile profile = service.getProfile();
            // Returns null if the service call fails or the service is not connected.
            profile1 = new Profile(profile);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return profile1;
    }

    public static boolean isLogin(){
        try {
            return service.isLogin();
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static void syncProfile(){
        try {
            service.syncProfile();
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void enterProfile(){
        try {
            service.enterProfile();
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getToken(){
        try {
            return service.getToken();
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static long getOpenId(){
        try {
            return service.getOpenId();
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Zero is returned when no open id could be fetched.
        return 0;
    }

    public static void registerListener(LoginListener loginListener){
        listeners.addLoginListener(loginListener);
    }

    public static void unregisterListener(LoginListener loginListener){
        listeners.removeLoginListener(loginListener);
    }

    public static void registerListener(LogoutListener logoutListener){
        listeners.addLogoutListener(logoutListener);
    }

    public static void unregisterListener(LogoutListener logoutListener){
        listeners.removeLogoutListener(logoutListener);
    }

    public static void registerListener(InitListener initListener){
        listeners.addInitListener(initListener);
        // If the service is already connected, the new listener is told at once, because the
        // connection's init event has already been sent.
        if (service != null) {
            initListener.onfinish();
        }
    }

    public static void unregisterListener(InitListener initListener) {
        listeners.removeInitListener(initListener);
    }

    public static void registerListener(ProfileSyncListener profileSyncListener){
        listeners.addProfileSyncListener(profileSyncListener);
    }

    public static void unregisterListener(ProfileSyncListener profileSyncListener){
        listeners.removeProfileSyncListener(profileSyncListener);
    }
}
