/*
 * Plain holder for a device string, a time string and a restore flag, alongside public string
 * constants named root, backup, restore, device and time.
 */
package com.velsatec.xcloud.datatransfer;

public class RecordXmlInfo {
    public static final String ROOT = "root";
    public static final String BACKUP = "backup";
    public static final String RESTORE = "restore";
    public static final String DEVICE = "device";
    public static final String TIME = "time";
    
    private boolean mIsRestore;
    private String mDevice;
    private String mTime;

    /**
     * Leaves the device and time null and the restore flag false until the setters are called.
     */
    public RecordXmlInfo() {
        
    }

    /**
     * Assigns each field through its public setter rather than directly.
     */
    public RecordXmlInfo(String device, String time, boolean isRestore) {
        setRestore(isRestore);
        setDevice(device);
        setTime(time);
    }

    public boolean isRestore() {
        return mIsRestore;
    }

    public void setRestore(boolean isRestore) {
        mIsRestore = isRestore;
    }

    public String getDevice() {
        return mDevice;
    }

    public void setDevice(String device) {
        mDevice = device;
    }

    public String getTime() {
        return mTime;
    }

    public void setTime(String time) {
        mTime = time;
    }
}
