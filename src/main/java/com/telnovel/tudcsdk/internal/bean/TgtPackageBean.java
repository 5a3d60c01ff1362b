/*
 * Simple holder that pairs a flag, saying whether a Tgt is held, with the package name it was
 * stored for; the no-arg constructor leaves the flag false and the name empty, and the setters
 * accept any value.
 */
package com.telnovel.tudcsdk.internal.bean;

/**
 * Description: 用于登录模块判断每次自动登录的包名
 */
public class TgtPackageBean {

    /** 是否有效 */
    private boolean hasTgt = false;
    /** 存储的第三方应用包名 */
    private String packageName = "";

    public TgtPackageBean() {
    }

    public TgtPackageBean(boolean hasTgt, String packageName) {
        this.hasTgt = hasTgt;
        this.packageName = packageName;
    }

    public boolean isHasTgt() {
        return hasTgt;
    }

    public void setHasTgt(boolean hasTgt) {
        this.hasTgt = hasTgt;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
