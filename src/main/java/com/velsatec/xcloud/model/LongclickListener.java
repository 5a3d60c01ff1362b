/*
 * Callback pair for confirming or cancelling the deletion of a task.
 */
package com.velsatec.xcloud.model;

public interface LongclickListener {
    void onConfirmDeleteTask();

    void onCancelDeleteTask();
}
