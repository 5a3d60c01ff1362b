/*
 * Callback with no arguments that signals a recycle-bin restore has finished.
 */
package com.velsatec.xcloud.model;

public interface OnRecyclebinRestoreFinishListener {
    public void onFinishRestore();

}
