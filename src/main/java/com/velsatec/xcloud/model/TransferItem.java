/*
 * Mutable state of one row in the transfer list. Setters store values as given, with no checks on
 * the kind or state codes, so callers must keep them in the documented ranges. The fields change
 * independently, and nothing here ties progress to state.
 */
package com.velsatec.xcloud.model;

/**
 * One module in the transfer list: its type key (e.g. "contacts_new"), shown name, backup file,
 * row count and size, the kind of transfer (1 upload, 2 download, 3 restore, 4 backup) and its
 * state (the Utils.TRANSFER_* codes) with progress.
 */
public class TransferItem extends ListItem {
    private String mItemType;
    private String mItemName;
    private String mFilePath;
    private int mNumber;
    /**
     * mNumber and mFileSize are separate values: one is the row count, the other the size of the
     * backup file at mFilePath.
     */
    private long mFileSize;
    private int mKind;
    private int mState;
    /**
     * mProcess and mProcessDesc are set separately, so the shown text can lag the number unless
     * both are updated together.
     */
    private int mProcess;
    private String mProcessDesc;
    private String mTransferTime;
    /**
     * The booleans start false, the int and long fields start 0, and the strings start null until
     * set.
     */
    private boolean mCancleRecovery;
    private boolean mIsChecked;

    public String getItemType() {
        return mItemType;
    }

    public void setItemType(String itemType) {
        mItemType = itemType;
    }

    public String getItemName() {
        return mItemName;
    }

    public void setItemName(String itemName) {
        mItemName = itemName;
    }

    public String getFilePath() {
        return mFilePath;
    }

    public void setFilePath(String filePath) {
        mFilePath = filePath;
    }

    public int getNumber() {
        return mNumber;
    }

    public void setNumber(int number) {
        mNumber = number;
    }

    public long getFileSize() {
        return mFileSize;
    }

    public void setFileSize(long fileSize) {
        mFileSize = fileSize;
    }

    public int getKind() {
        return mKind;
    }

    public void setKind(int kind) {
        mKind = kind;
    }

    public int getState() {
        return mState;
    }

    public void setState(int state) {
        mState = state;
    }

    public int getProcess() {
        return mProcess;
    }

    public void setProcess(int process) {
        mProcess = process;
    }

    public String getProcessDesc() {
        return mProcessDesc;
    }

    public void setProcessDesc(String processDesc) {
        mProcessDesc = processDesc;
    }

    public String getTransferTime() {
        return mTransferTime;
    }

    public void setTransferTime(String transferTime) {
        mTransferTime = transferTime;
    }

    public boolean getCancleRecovery() {
        return mCancleRecovery;
    }

    public void setCancleRecovery(boolean cancleRecovery) {
        mCancleRecovery = cancleRecovery;
    }

    public boolean isChecked() {
        return mIsChecked;
    }

    public void setChecked(boolean checked) {
        mIsChecked = checked;
    }
}
