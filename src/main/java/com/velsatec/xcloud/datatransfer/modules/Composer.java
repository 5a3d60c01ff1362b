/*
 * Base of the transfer modules. composeOneEntity wraps each subclass step, counting it and passing
 * its result to the reporter. onStart resets mComposedCount and mAllSuccess, so a module can be
 * run again. One failed entity makes onEnd report false for the whole run.
 */
package com.velsatec.xcloud.datatransfer.modules;

import android.content.Context;

import com.velsatec.xcloud.datatransfer.ProgressReporter;

/**
 * Base of every backup and restore module. A driver calls init, onStart, then composeOneEntity
 * until isAfterLast, then onEnd. Each composed entity is counted and passed to the reporter.
 */
public abstract class Composer {
    protected Context mContext;
    protected String mParentFolderPath;
    protected ProgressReporter mReporter;
    private int mComposedCount = 0;
    private boolean mAllSuccess = true;

    public Composer(Context context) {
        mContext = context;
    }

    public void setParentFolderPath(String path) {
        mParentFolderPath = path;
    }

    public void setReporter(ProgressReporter reporter) {
        mReporter = reporter;
    }

    public int getComposed() {
        return mComposedCount;
    }

    public abstract int getModuleType();

    public abstract int getCount();

    public abstract boolean init();

    public abstract boolean isAfterLast();

    protected abstract boolean implementComposeOneEntity();

    /**
     * Counts every call, whatever the result. With three entities where the second fails,
     * getComposed gives 3 and onEnd reports false.
     */
    public boolean composeOneEntity() {
        boolean result = implementComposeOneEntity();
        increaseComposed(result);
        return result;
    }

    protected void increaseComposed(boolean result) {
        mComposedCount++;
        if (!result) {
            mAllSuccess = false;
        }
        if (mReporter != null) {
            mReporter.onOneFinished(this, result);
        }
    }

    /**
     * Subclasses that override onStart or onEnd call super so the reporter is still told.
     */
    public void onStart() {
        mComposedCount = 0;
        mAllSuccess = true;
        if (mReporter != null) {
            mReporter.onStart(this);
        }
    }

    public void onEnd() {
        if (mReporter != null) {
            mReporter.onEnd(this, mAllSuccess);
        }
    }
}
