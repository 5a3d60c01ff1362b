package com.velsatec.misdk.account;

/**
 * The user's last download, upload and login times, as formatted by Util.strToFormat.
 */
public class UserTimeInfo {
    public String lastDownloadTime;
    public String lastUploadTime;
    public String lastLoginTime;

    public void setLastDownloadTime(String lastDownloadTime) {
        this.lastDownloadTime = lastDownloadTime;
    }

    public void setLastUploadTime(String lastUploadTime) {
        this.lastUploadTime = lastUploadTime;
    }

    public void setLastLoginTime(String lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }
}
