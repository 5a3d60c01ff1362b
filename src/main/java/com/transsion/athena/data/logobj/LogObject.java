/*
 * Base of every log object: saveToDB stores a track and traversalInfo feeds stored or direct data
 * into a LogBuilder, with the application context kept for both.
 */
package com.transsion.athena.data.logobj;

import android.content.Context;

import com.transsion.athena.data.LogBuilder;
import com.transsion.athena.entry.Track;

public abstract class LogObject {
    protected Context context;

    public LogObject(Context context) {
        // Keeps the application context instead of the one passed in, so a short-lived context is
        // not held; a null context throws here.
        this.context = context.getApplicationContext();
    }

    public abstract void saveToDB(Track track);

    public abstract void traversalInfo(LogBuilder logBuilder, Track track);
}
