/*
 * Callback pair that reports an item's backup progress and then its final success or failure.
 */
package com.velsatec.xcloud.model;

public interface BackupCallback {
    void backupProcess(TransferItem item, int process);

    void backupResult(TransferItem item, boolean success);
}
