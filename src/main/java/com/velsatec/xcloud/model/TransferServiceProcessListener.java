/*
 * A listener for the four transfer kinds. Backup and restore report integer progress and a boolean
 * outcome. Download and upload report byte counts and an HttpResult, and download progress also
 * carries the total size.
 */
package com.velsatec.xcloud.model;

import com.velsatec.misdk.http.HttpResult;

public interface TransferServiceProcessListener {
	void onBackupResult(TransferItem item, boolean isSuccess);

	void onBackupProcess(TransferItem item, int process);

	void onRestoreResult(TransferItem item, boolean isSuccess);

	void onRestoreProcess(TransferItem item, int process);

	void onDownloadProcess(TransferItem item, long uploadedSize, long totalSize);

	void onDownloadResult(TransferItem item, HttpResult result);

	void onUploadResult(TransferItem item, HttpResult result);

	void onUploadProcess(TransferItem item, long uploadedSize);
}
