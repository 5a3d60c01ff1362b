/*
 * Binds the TUDC facade to TudcInternal from inside a bound service. onCreate subscribes three
 * listeners to TudcInternal's login, logout and profile sync results. onBind initialises
 * TudcInternal with the bind intent's app id and returns the binder, whose calls mostly forward
 * straight to TudcInternal. Each listener result is turned into an action code and sent by perform
 * to every callback that clients registered through the binder. The callback list is the only
 * state shared between the binder calls and the listeners.
 */
package com.transsion.tudcui.ext;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.transsion.tudcui.TudcInternal;
import com.transsion.tudcui.activity.profile.ProfileActivity;
import com.transsion.tudcui.listeners.LoginListener;
import com.transsion.tudcui.listeners.LogoutListener;
import com.transsion.tudcui.listeners.ProfileSyncListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The service TUDC.init binds to. It initialises TudcInternal with the app id of the bind intent,
 * answers the facade's calls from TudcInternal, and passes TudcInternal's login, logout and
 * profile sync events on to every registered callback as action codes.
 */
public class IRemoteService extends Service {

    /**
     * A copy-on-write list lets perform iterate a snapshot while registerCallback,
     * unregisterCallback or perform itself add or remove entries from other threads, without a
     * ConcurrentModificationException.
     */
    private final List<ITaskCallback> callbacks = new CopyOnWriteArrayList<>();

    private final ITudcStub.Stub binder = new ITudcStub.Stub() {
        @Override
        public void login(boolean isThirdPartyLogin) {
            TudcInternal.login(isThirdPartyLogin);
        }

        @Override
        public void logout() {
            TudcInternal.logout();
        }

        @Override
        public InternalProfile getProfile() {
            // Returns a new InternalProfile holding the same field values as TudcInternal's
            // profile; if getProfile2 returned null, the copy constructor would throw.
            return new InternalProfile(TudcInternal.getProfile2());
        }

        @Override
        public boolean isLogin() {
            return TudcInternal.isLogin();
        }

        @Override
        public void syncProfile() {
            TudcInternal.syncProfile();
        }

        @Override
        public void enterProfile() {
            Intent intent = new Intent(IRemoteService.this, ProfileActivity.class);
            // The activity is started from a Service context, not an Activity, so it needs a new
            // task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }

        @Override
        public String getToken() {
            return TudcInternal.getToken();
        }

        @Override
        public long getOpenId() {
            return TudcInternal.getOpenId();
        }

        @Override
        public void registerCallback(ITaskCallback callback) {
            // Null and duplicate callbacks are ignored, so a client that registers twice still
            // hears each action once.
            if (callback != null && !callbacks.contains(callback)) {
                callbacks.add(callback);
            }
        }

        @Override
        public void unregisterCallback(ITaskCallback callback) {
            callbacks.remove(callback);
        }
    };

    /**
     * Each listener only maps success or failure to one action code; the open id, token, error
     * code and message are not passed to the callbacks.
     */
    private final LoginListener loginListener = new LoginListener() {
        @Override
        public void onSuccess(long openId, String token) {
            perform(1);
        }

        @Override
        public void onFail(int errorCode, String msg) {
            perform(2);
        }
    };

    private final LogoutListener logoutListener = new LogoutListener() {
        @Override
        public void onSuccess() {
            perform(3);
        }

        @Override
        public void onFail(int errorCode, String msg) {
            perform(4);
        }
    };

    private final ProfileSyncListener profileSyncListener = new ProfileSyncListener() {
        @Override
        public void onSuccess() {
            perform(5);
        }

        @Override
        public void onFail(int errorCode, String msg) {
            perform(6);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // The listeners are added here and removed in onDestroy, so actions reach callbacks only
        // while this service instance exists.
        TudcInternal.addLoginListener(loginListener);
        TudcInternal.addLogoutListener(logoutListener);
        TudcInternal.addProfileSyncListener(profileSyncListener);
    }

    @Override
    public void onDestroy() {
        TudcInternal.removeLoginListener(loginListener);
        TudcInternal.removeLogoutListener(logoutListener);
        TudcInternal.removeProfileSyncListener(profileSyncListener);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The app id is the bind intent's "appid" extra, which is null when the intent carries no
        // such extra.
        TudcInternal.init(this, intent.getStringExtra("appid"));
        return binder;
    }

    /**
     * Runs on whatever thread the listener was called on. A callback whose call throws
     * RemoteException is dropped from the list so later actions skip it, and the loop still goes
     * on to the remaining callbacks.
     */
    private void perform(int action) {
        for (ITaskCallback callback : callbacks) {
            try {
                callback.actionPerformed(action);
            } catch (RemoteException e) {
                callbacks.remove(callback);
            }
        }
    }
}
