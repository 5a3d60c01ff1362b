/*
 * Plain mutable holder for a package's name, version, MD5 string and download URL, all set
 * together by the constructor and changeable one by one through setters. No field is checked, so
 * any may be null or empty, and toString prints each one inside single quotes.
 */
package com.zero.iad.core.bean;

public class IntercaptInfor {

    private String pkgName;
    private String pkgVer;
    private String pkgMd5;
    private String downloadUrl;

    /**
     * The arguments come in the order name, version, MD5, download URL; since all four are
     * strings, swapping two of them still compiles.
     */
    public IntercaptInfor(String pkgName, String pkgVer, String pkgMd5, String downloadUrl) {
        this.pkgName = pkgName;
        this.pkgVer = pkgVer;
        this.pkgMd5 = pkgMd5;
        this.downloadUrl = downloadUrl;
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public String getPkgVer() {
        return pkgVer;
    }

    public void setPkgVer(String pkgVer) {
        this.pkgVer = pkgVer;
    }

    public String getPkgMd5() {
        return pkgMd5;
    }

    public void setPkgMd5(String pkgMd5) {
        this.pkgMd5 = pkgMd5;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    @Override
    public String toString() {
        return "IntercaptInfor{" +
                "pkgName='" + pkgName + '\'' +
                ", pkgVer='" + pkgVer + '\'' +
                ", pkgMd5='" + pkgMd5 + '\'' +
                ", downloadUrl='" + downloadUrl + '\'' +
                '}';
    }
}
