package com.velsatec.xcloud.model;

/**
 * One call of a VCALL text file (calllog.vcl). Entries are ordered by number only, so sorting a
 * list groups calls by number.
 */
public class CalllogBackupEntry implements Comparable<CalllogBackupEntry> {
	private int mPhoneType;
	private long mDate;
	private String mNumber;
	private long mDuration;
	public int getPhoneType() {
		return mPhoneType;
	}
	public void setPhoneType(int phoneType) {
		mPhoneType = phoneType;
	}
	public long getDate() {
		return mDate;
	}
	public void setDate(long date) {
		mDate = date;
	}
	public String getNumber() {
		return mNumber;
	}
	public void setNumber(String number) {
		mNumber = number;
	}
	public long getDuration() {
		return mDuration;
	}
	public void setDuration(long duration) {
		mDuration = duration;
	}
	@Override
	public int compareTo(CalllogBackupEntry arg0) {
		return mNumber.compareTo(arg0.mNumber);
	}
}
