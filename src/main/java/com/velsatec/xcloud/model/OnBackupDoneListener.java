/*
 * Callback that reports the end of a backup and whether all of it succeeded.
 */
package com.velsatec.xcloud.model;

public interface OnBackupDoneListener {
    public void onFinishBackup(boolean isWholeBackupOK);
}
