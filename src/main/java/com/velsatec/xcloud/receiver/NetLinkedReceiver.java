/*
 * Tracks whether the device has a connection and whether it runs over mobile data or Wi-Fi,
 * through one shared receiver for connectivity broadcasts. Callers register the receiver through
 * the static methods, each with a Context, and can attach link and type listeners, which are
 * stored under that Context's hash code. On each broadcast onReceive reads the active network and
 * updates the cached link state, type and subtype. It tells the link listeners only when the link
 * state flips, and the type listeners only when the type changes while connected. The static query
 * methods read the cached values, so they stay at their defaults until the first broadcast
 * arrives.
 */
package com.velsatec.xcloud.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.SparseArray;

import com.velsatec.xcloud.datatransfer.utils.MyLogger;

public class NetLinkedReceiver extends BroadcastReceiver {

    private static final String TAG = "NetLinkedReceiver";

    public static final int TYPE_NONE = -1;
    public static final int TYPE_MOBILE = 0;
    public static final int TYPE_WIFI = ConnectivityManager.TYPE_WIFI;

    /**
     * These three fields hold the last state seen by onReceive and start as "not linked, no type"
     * until a broadcast arrives.
     */
    private boolean mNetLinked = false;
    private int mType = TYPE_NONE;
    /**
     * The subtype is only overwritten when an active network exists, so after a disconnect it
     * keeps the old value. The 2G/3G/4G queries still answer false then, because they first need
     * mType to be mobile.
     */
    private int mSubType;

    /**
     * Listeners are keyed by Context hash code, so each context holds at most one listener of each
     * kind, and setting another with the same context replaces the first.
     */
    private final SparseArray<NetLinkChangeListener> mLinkListeners = new SparseArray<NetLinkChangeListener>();
    private final SparseArray<NetTypeChangeListener> mTypeListeners = new SparseArray<NetTypeChangeListener>();

    /**
     * Volatile lets the double-checked lock in getReceiver publish a fully built instance to other
     * threads.
     */
    private static volatile NetLinkedReceiver mReceiver;

    private NetLinkedReceiver() {
    }

    public interface NetLinkChangeListener {
        void onNetLinkChange(boolean linked);
    }

    public interface NetTypeChangeListener {
        void onNetTypeChange(boolean mobile);
    }

    public static NetLinkedReceiver getReceiver() {
        if (mReceiver == null) {
            synchronized (NetLinkedReceiver.class) {
                if (mReceiver == null) {
                    mReceiver = new NetLinkedReceiver();
                }
            }
        }
        return mReceiver;
    }

    public static void register(Context context) {
        register(context, null);
    }

    /**
     * The same singleton may be registered from several contexts, and each one must later pass its
     * own context to unregister. A null listener registers for broadcasts without adding a link
     * listener.
     */
    public static void register(Context context, NetLinkChangeListener linkListener) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(getReceiver(), filter);
        if (linkListener != null) {
            getReceiver().mLinkListeners.put(context.hashCode(), linkListener);
        }
    }

    /**
     * The platform throws if this context never registered the receiver, so calls must follow
     * register with the same context. Both listener kinds for this context are removed.
     */
    public static void unregister(Context context) {
        context.unregisterReceiver(getReceiver());
        getReceiver().mLinkListeners.delete(context.hashCode());
        getReceiver().mTypeListeners.delete(context.hashCode());
    }

    /**
     * A null listener is ignored rather than clearing an existing entry, so only unregister
     * removes a listener.
     */
    public static void setNetLinkChangeListener(Context context, NetLinkChangeListener listener) {
        if (listener != null) {
            getReceiver().mLinkListeners.put(context.hashCode(), listener);
        }
    }

    public static void setNetTypeChangeListener(Context context, NetTypeChangeListener listener) {
        if (listener != null) {
            getReceiver().mTypeListeners.put(context.hashCode(), listener);
        }
    }

    public static boolean isNetLinked() {
        return getReceiver().mNetLinked;
    }

    /**
     * TYPE_MOBILE is 0, which is ConnectivityManager's own mobile type, so a mobile active network
     * matches directly.
     */
    public static boolean isUseMobile() {
        return (getReceiver().mType == TYPE_MOBILE);
    }

    public static boolean isUseWIFI() {
        return (getReceiver().mType == TYPE_WIFI);
    }

    /**
     * Maps the cached subtype through getNetworkClass. For example, subtype 13 (LTE) gives class
     * 4G, so this returns true only while mType is mobile.
     */
    public static boolean isNetwork4G() {
        return isUseMobile() && (MobileNetWorkType.NETWORK_CLASS_4_G == MobileNetWorkType.getNetworkClass(getReceiver().mSubType));
    }

    public static boolean isNetwork3G() {
        return isUseMobile() && (MobileNetWorkType.NETWORK_CLASS_3_G == MobileNetWorkType.getNetworkClass(getReceiver().mSubType));
    }

    public static boolean isNetwork2G() {
        return isUseMobile() && (MobileNetWorkType.NETWORK_CLASS_2_G == MobileNetWorkType.getNetworkClass(getReceiver().mSubType));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            boolean linked = false;
            int type = TYPE_NONE;
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (manager == null) {
                MyLogger.logD(TAG, "ConnectivityManager is null");
                return;
            }
            // With no active network, linked stays false and type stays TYPE_NONE, so a disconnect
            // reaches the comparisons below as "not linked, no type".
            NetworkInfo info = manager.getActiveNetworkInfo();
            if (info != null) {
                // A network counts as linked only when it is both connected and available.
                linked = info.isConnected() && info.isAvailable();
                type = info.getType();
                mSubType = info.getSubtype();
            }
            // Listeners fire only on a real change, so repeated broadcasts with the same state
            // notify no one.
            if (linked != mNetLinked) {
                mNetLinked = linked;
                setLinkChange();
            }
            // The type is cached even while disconnected, but the type listeners are told only
            // when linked. For example, dropping from Wi-Fi sets mType to -1 silently.
            // Reconnecting on Wi-Fi then fires the link listeners with true, and after that the
            // type listeners with mobile=false.
            if (type != mType) {
                mType = type;
                if (mNetLinked) {
                    setTypeChange(mType == TYPE_MOBILE);
                }
            }
        }
    }

    /**
     * Passes the current mNetLinked to every link listener, in the SparseArray's ascending key
     * order.
     */
    private void setLinkChange() {
        final int count = mLinkListeners.size();
        for (int i = 0; i < count; i++) {
            final int key = mLinkListeners.keyAt(i);
            NetLinkChangeListener listener = mLinkListeners.get(key);
            if (listener != null) {
                listener.onNetLinkChange(mNetLinked);
            }
        }
    }

    /**
     * Gives each type listener the same mobile flag, true only when the new type is TYPE_MOBILE.
     */
    private void setTypeChange(boolean mobile) {
        final int count = mTypeListeners.size();
        for (int i = 0; i < count; i++) {
            final int key = mTypeListeners.keyAt(i);
            NetTypeChangeListener listener = mTypeListeners.get(key);
            if (listener != null) {
                listener.onNetTypeChange(mobile);
            }
        }
    }

    /**
     * Groups the mobile subtype codes, which match TelephonyManager's NETWORK_TYPE_* values, into
     * rough generation classes used by the isNetwork2G/3G/4G checks.
     */
    public static class MobileNetWorkType {
        // Unknown network class.
        public static final int NETWORK_CLASS_UNKNOWN = 0;
        // Class of broadly defined "2G" networks.
        public static final int NETWORK_CLASS_2_G = 1;
        // Class of broadly defined "3G" networks.
        public static final int NETWORK_CLASS_3_G = 2;
        // Class of broadly defined "4G" networks.
        public static final int NETWORK_CLASS_4_G = 3;

        /**
         * Current network is GPRS
         */
        public static final int NETWORK_TYPE_GPRS = 1;
        /**
         * Current network is EDGE
         */
        public static final int NETWORK_TYPE_EDGE = 2;
        /**
         * Current network is UMTS
         */
        public static final int NETWORK_TYPE_UMTS = 3;
        /**
         * Current network is CDMA: Either IS95A or IS95B
         */
        public static final int NETWORK_TYPE_CDMA = 4;
        /**
         * Current network is EVDO revision 0
         */
        public static final int NETWORK_TYPE_EVDO_0 = 5;
        /**
         * Current network is EVDO revision A
         */
        public static final int NETWORK_TYPE_EVDO_A = 6;
        /**
         * Current network is 1xRTT
         */
        public static final int NETWORK_TYPE_1xRTT = 7;
        /**
         * Current network is HSDPA
         */
        public static final int NETWORK_TYPE_HSDPA = 8;
        /**
         * Current network is HSUPA
         */
        public static final int NETWORK_TYPE_HSUPA = 9;
        /**
         * Current network is HSPA
         */
        public static final int NETWORK_TYPE_HSPA = 10;
        /**
         * Current network is iDen
         */
        public static final int NETWORK_TYPE_IDEN = 11;
        /**
         * Current network is EVDO revision B
         */
        public static final int NETWORK_TYPE_EVDO_B = 12;
        /**
         * Current network is LTE
         */
        public static final int NETWORK_TYPE_LTE = 13;
        /**
         * Current network is eHRPD
         */
        public static final int NETWORK_TYPE_EHRPD = 14;
        /**
         * Current network is HSPA+
         */
        public static final int NETWORK_TYPE_HSPAP = 15;
        /**
         * Current network is GSM
         */
        public static final int NETWORK_TYPE_GSM = 16;

        /**
         * Current network is TD_SCDMA
         */
        public static final int NETWORK_TYPE_TD_SCDMA = 17;
        /**
         * Current network is IWLAN
         */
        public static final int NETWORK_TYPE_IWLAN = 18;

        /**
         * Current network is LTE_CA
         */
        public static final int NETWORK_TYPE_LTE_CA = 19;

        /**
         * Return general class of network type, such as "3G" or "4G".
         */
        public static int getNetworkClass(int networkType) {
            // Codes are grouped by generation. An unlisted code, including 0, falls to the default
            // and gives NETWORK_CLASS_UNKNOWN, so every generation check answers false.
            switch (networkType) {
                case NETWORK_TYPE_GPRS:
                case NETWORK_TYPE_EDGE:
                case NETWORK_TYPE_CDMA:
                case NETWORK_TYPE_1xRTT:
                case NETWORK_TYPE_IDEN:
                case NETWORK_TYPE_GSM:
                    return NETWORK_CLASS_2_G;
                case NETWORK_TYPE_UMTS:
                case NETWORK_TYPE_EVDO_0:
                case NETWORK_TYPE_EVDO_A:
                case NETWORK_TYPE_HSDPA:
                case NETWORK_TYPE_HSUPA:
                case NETWORK_TYPE_HSPA:
                case NETWORK_TYPE_EVDO_B:
                case NETWORK_TYPE_EHRPD:
                case NETWORK_TYPE_HSPAP:
                case NETWORK_TYPE_TD_SCDMA:
                    return NETWORK_CLASS_3_G;
                case NETWORK_TYPE_LTE:
                // IWLAN is grouped with the LTE codes here, so it counts as 4G.
                case NETWORK_TYPE_IWLAN:
                case NETWORK_TYPE_LTE_CA:
                    return NETWORK_CLASS_4_G;
                default:
                    return NETWORK_CLASS_UNKNOWN;
            }
        }
    }
}
