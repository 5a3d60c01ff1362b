/*
 * Keeps one InterceptListener in a process-wide singleton so code started later can fetch the
 * listener set earlier. Setting replaces the previous listener, and clear empties the slot.
 */
package com.android.core.stormui.utils;

import com.android.core.stormui.impl.InterceptListener;

public class ListenerHolder {

    private InterceptListener listener;

    private static ListenerHolder instance = null;

    public static synchronized ListenerHolder getInstance() {

        if (instance == null) {
            instance = new ListenerHolder();
        }
        return instance;
    }

    public InterceptListener getListener() {
        return listener;
    }

    public void setListener(InterceptListener listener) {
        this.listener = listener;
    }

    public void clear(){
        this.listener=null;
    }
}
