/*
 * Keeps one process-wide list of listeners and tells each of them whether storage was just
 * mounted. onReceive reads the list from getInstance() instead of from this object, so a broadcast
 * reaches the registered listeners whichever receiver object the system hands it to.
 */
package com.velsatec.xcloud.datatransfer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.velsatec.xcloud.datatransfer.utils.MyLogger;

import java.util.ArrayList;

/**
 * Receives the storage mount and unmount broadcasts (declared in the manifest) and passes the new
 * state to the listeners registered on the shared instance.
 */
public class SDCardReceiver extends BroadcastReceiver {
    private static SDCardReceiver sInstance;
    private final ArrayList<OnSDCardStatusChangedListener> mListeners = new ArrayList<OnSDCardStatusChangedListener>();

    public interface OnSDCardStatusChangedListener {
        void onSDCardStatusChanged(boolean isMount);
    }

    /**
     * Created lazily. The method is synchronized so that concurrent first calls still share a
     * single instance.
     */
    public static synchronized SDCardReceiver getInstance() {
        if (sInstance == null) {
            sInstance = new SDCardReceiver();
        }
        return sInstance;
    }

    public void registerOnSDCardChangedListener(OnSDCardStatusChangedListener listener) {
        synchronized (mListeners) {
            // Null listeners and listeners already in the list are ignored, so each listener is
            // called at most once per broadcast.
            if (listener != null && !mListeners.contains(listener)) {
                mListeners.add(listener);
            }
        }
    }

    public void unRegisterOnSDCardChangedListener(OnSDCardStatusChangedListener listener) {
        synchronized (mListeners) {
            mListeners.remove(listener);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        MyLogger.logI("XCloud", "SDCardReceiver action:" + action);
        // Only ACTION_MEDIA_MOUNTED counts as mounted. Every other action, unmount or anything
        // else, is passed on as false.
        boolean isMount = Intent.ACTION_MEDIA_MOUNTED.equals(action);
        ArrayList<OnSDCardStatusChangedListener> listeners;
        SDCardReceiver shared = getInstance();
        synchronized (shared.mListeners) {
            // The list is copied under the lock and the listeners are called outside it, so a
            // callback can register or unregister a listener without a
            // ConcurrentModificationException or a deadlock.
            listeners = new ArrayList<OnSDCardStatusChangedListener>(shared.mListeners);
        }
        for (OnSDCardStatusChangedListener listener : listeners) {
            listener.onSDCardStatusChanged(isMount);
        }
    }
}
