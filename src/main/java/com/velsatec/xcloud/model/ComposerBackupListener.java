/*
 * Callback that reports backup progress as an int percent.
 */
package com.velsatec.xcloud.model;

public interface ComposerBackupListener {
    void backupProcess(int percent);
}
