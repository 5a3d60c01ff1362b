/*
 * Callback pair that reports restore progress as a file count for an item, then the item's final
 * success.
 */
package com.velsatec.xcloud.model;

public interface OnRestoreDoneListener {
    public void onRestoreProcess(int fileNum, TransferItem item);

    public void onFinishRestore(boolean success, TransferItem item);
}
