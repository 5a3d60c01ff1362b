/*
 * Holds completion and outcome flags for one transfer item type across the backup, upload, restore
 * and download stages. It is a plain mutable bean with a getter and setter per field, and toString
 * prints every field. All flags start false.
 */
package com.velsatec.xcloud.model;

public class TransferItemStatus {
	/**
	 * Identifies which item type these flags describe; it stays null until setmItemType is called.
	 */
	private String mItemType;
	/**
	 * The finish flags record that a stage has ended, whatever its outcome. They are set
	 * independently of the success flags below, since no code here links a finish flag to its
	 * success flag.
	 */
	private boolean mBackupFinish = false;
	private boolean mUploadFinish = false;
	private boolean mRestoreFinish = false;
	private boolean mDownloadFinish = false;
	/**
	 * The success flags record the outcome of each stage. Because both kinds of flag default to
	 * false, a false success flag only means failure once the matching finish flag is true.
	 */
	private boolean mBackupSuccess = false;
	private boolean mUploadSuccess = false;
	private boolean mRestoreSuccess = false;
	private boolean mDownloadSuccess = false;
	
	public String getmItemType() {
		return mItemType;
	}
	public void setmItemType(String mItemType) {
		this.mItemType = mItemType;
	}
	public boolean ismBackupFinish() {
		return mBackupFinish;
	}
	public void setmBackupFinish(boolean mBackupFinish) {
		this.mBackupFinish = mBackupFinish;
	}
	public boolean ismUploadFinish() {
		return mUploadFinish;
	}
	public void setmUploadFinish(boolean mUploadFinish) {
		this.mUploadFinish = mUploadFinish;
	}
	public boolean ismRestoreFinish() {
		return mRestoreFinish;
	}
	public void setmRestoreFinish(boolean mRestoreFinish) {
		this.mRestoreFinish = mRestoreFinish;
	}
	public boolean ismDownloadFinish() {
		return mDownloadFinish;
	}
	public void setmDownloadFinish(boolean mDownloadFinish) {
		this.mDownloadFinish = mDownloadFinish;
	}
	public boolean ismBackupSuccess() {
		return mBackupSuccess;
	}
	public void setmBackupSuccess(boolean mBackupSuccess) {
		this.mBackupSuccess = mBackupSuccess;
	}
	public boolean ismUploadSuccess() {
		return mUploadSuccess;
	}
	public void setmUploadSuccess(boolean mUploadSuccess) {
		this.mUploadSuccess = mUploadSuccess;
	}
	public boolean ismRestoreSuccess() {
		return mRestoreSuccess;
	}
	public void setmRestoreSuccess(boolean mRestoreSuccess) {
		this.mRestoreSuccess = mRestoreSuccess;
	}
	public boolean ismDownloadSuccess() {
		return mDownloadSuccess;
	}
	public void setmDownloadSuccess(boolean mDownloadSuccess) {
		this.mDownloadSuccess = mDownloadSuccess;
	}
	@Override
	public String toString() {
		return "TransferItemStatus [mItemType=" + mItemType
				+ ", mBackupFinish=" + mBackupFinish + ", mUploadFinish="
				+ mUploadFinish + ", mRestoreFinish=" + mRestoreFinish
				+ ", mDownloadFinish=" + mDownloadFinish + ", mBackupSuccess="
				+ mBackupSuccess + ", mUploadSuccess=" + mUploadSuccess
				+ ", mRestoreSuccess=" + mRestoreSuccess + ", mDownloadSuccess="
				+ mDownloadSuccess + "]";
	}
		
}
