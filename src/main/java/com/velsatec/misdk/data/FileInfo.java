package com.velsatec.misdk.data;

/**
 * File metadata: getFileInfo fills it from the server's data object, and download reads it.
 */
public class FileInfo {
	public String mFileName;
	public String mMD5;
	public String mVersion;
	public String mFileId;
	public String mLastModifiedDate;
	public int mStatus;
	public long mFileSize;
}
