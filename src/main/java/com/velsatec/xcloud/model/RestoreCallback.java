/*
 * Callback pair that reports an item's restore progress and then its final success or failure.
 */
package com.velsatec.xcloud.model;

public interface RestoreCallback {
    void restoreProcess(TransferItem item, int process);

    void restoreResult(TransferItem item, boolean success);
}
