/*
 * Holds each field of one ad as a plain value with its own getter and setter; nothing is checked
 * or derived, so an unset String stays null and an unset int stays 0. Since the class is
 * Serializable and no field is transient, writing it also writes icon, image and both tracker
 * lists, and writing fails with NotSerializableException if any of those objects is not
 * serializable. toString prints every field except the click list and the impression tracker list.
 */
package com.zero.iad.core.bean;

import com.zero.iad.core.bean.response.ClickUrlBean;
import com.zero.iad.core.bean.response.ImgBean;
import com.zero.iad.core.bean.response.ImptrackersBean;
import com.zero.iad.core.constants.AdSource;

import java.io.Serializable;
import java.util.List;

/**
 * One ad of a server answer, built by JsonUtil from a bid, its ext block and the native payload.
 * Serializable because the interstitial hands it to TAdActivity in an Intent.
 */
public class AdItem implements Serializable {
    /** id of the creative */
    private String adId;
    /** creative id; native views are matched on it */
    private String cId;
    /**
     * Java serializes an enum constant by its name, so this field comes back as the same constant
     * after the Intent round trip.
     */
    private AdSource adSource;
    /** ad_type of the request: 1 banner, 2 interstitial, 4 native, 5 full screen */
    private int adType;
    /** third-party placement ids, comma separated */
    private String placementId;
    private String adm;
    /** 1/4 both formats, 2 content, 3 app install */
    private int admob_type;
    /**
     * Kept as text, so any string is accepted here, and a caller that needs a number must handle a
     * failed parse.
     */
    private String cacheNum;
    private String callToAction;
    private String title;
    private String data;
    private String data2;
    private ImgBean icon;
    private ImgBean image;
    private String iurl;
    /**
     * Both stay 0 when the answer gives no size, and a reader can't tell that from an explicit 0.
     */
    private int w;
    private int h;
    /**
     * Both lists are null until set, and their setters store the caller's list itself, so later
     * changes the caller makes to that list show through here.
     */
    private List<ClickUrlBean> clkUrlsList;
    private List<ImptrackersBean> imptrackers;
    private String deeplink;
    private String landing_url;
    /**
     * These three int flags start at 0, so code that branches on them treats an absent value like
     * 0.
     */
    private int webview;
    private int html_flag;
    private int img_fill_type;
    private String fill_url;
    private String pu_url;
    private String third_cache_url;
    /**
     * These counts are held as text, so no number format is enforced and they can be shown exactly
     * as received.
     */
    private String downloads;
    private String likes;
    private String rating;
    private String sponsored;
    private String pkgs;
    private String pkgname;
    private String pkgver;
    private String pkgmd5;
    private String ver;
    /** seconds */
    private int waitTime;

    public String getAdId() {
        return adId;
    }

    /**
     * Like every setter in this class, this is a plain assignment with no null or range check.
     */
    public void setAdId(String adId) {
        this.adId = adId;
    }

    public String getcId() {
        return cId;
    }

    public void setcId(String cId) {
        this.cId = cId;
    }

    public AdSource getAdSource() {
        return adSource;
    }

    public void setAdSource(AdSource adSource) {
        this.adSource = adSource;
    }

    /**
     * Returns 0 until set, which matches none of the ad types listed on the field.
     */
    public int getAdType() {
        return adType;
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }

    public String getPlacementId() {
        return placementId;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public String getAdm() {
        return adm;
    }

    public void setAdm(String adm) {
        this.adm = adm;
    }

    /**
     * Also 0 until set, which lies outside the 1 to 4 range listed on the field.
     */
    public int getAdmob_type() {
        return admob_type;
    }

    public void setAdmob_type(int admob_type) {
        this.admob_type = admob_type;
    }

    public String getCacheNum() {
        return cacheNum;
    }

    public void setCacheNum(String cacheNum) {
        this.cacheNum = cacheNum;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public void setCallToAction(String callToAction) {
        this.callToAction = callToAction;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getData2() {
        return data2;
    }

    public void setData2(String data2) {
        this.data2 = data2;
    }

    public ImgBean getIcon() {
        return icon;
    }

    public void setIcon(ImgBean icon) {
        this.icon = icon;
    }

    public ImgBean getImage() {
        return image;
    }

    public void setImage(ImgBean image) {
        this.image = image;
    }

    public String getIurl() {
        return iurl;
    }

    public void setIurl(String iurl) {
        this.iurl = iurl;
    }

    public int getW() {
        return w;
    }

    public void setW(int w) {
        this.w = w;
    }

    public int getH() {
        return h;
    }

    public void setH(int h) {
        this.h = h;
    }

    public List<ClickUrlBean> getClkUrlsList() {
        return clkUrlsList;
    }

    /**
     * Stores the reference, not a copy.
     */
    public void setClkUrlsList(List<ClickUrlBean> clkUrlsList) {
        this.clkUrlsList = clkUrlsList;
    }

    public List<ImptrackersBean> getImptrackers() {
        return imptrackers;
    }

    public void setImptrackers(List<ImptrackersBean> imptrackers) {
        this.imptrackers = imptrackers;
    }

    public String getDeeplink() {
        return deeplink;
    }

    public void setDeeplink(String deeplink) {
        this.deeplink = deeplink;
    }

    public String getLanding_url() {
        return landing_url;
    }

    public void setLanding_url(String landing_url) {
        this.landing_url = landing_url;
    }

    public int getWebview() {
        return webview;
    }

    public void setWebview(int webview) {
        this.webview = webview;
    }

    public int getHtml_flag() {
        return html_flag;
    }

    public void setHtml_flag(int html_flag) {
        this.html_flag = html_flag;
    }

    public int getImg_fill_type() {
        return img_fill_type;
    }

    public void setImg_fill_type(int img_fill_type) {
        this.img_fill_type = img_fill_type;
    }

    public String getFill_url() {
        return fill_url;
    }

    public void setFill_url(String fill_url) {
        this.fill_url = fill_url;
    }

    public String getPu_url() {
        return pu_url;
    }

    public void setPu_url(String pu_url) {
        this.pu_url = pu_url;
    }

    public String getThird_cache_url() {
        return third_cache_url;
    }

    public void setThird_cache_url(String third_cache_url) {
        this.third_cache_url = third_cache_url;
    }

    public String getDownloads() {
        return downloads;
    }

    public void setDownloads(String downloads) {
        this.downloads = downloads;
    }

    public String getLikes() {
        return likes;
    }

    public void setLikes(String likes) {
        this.likes = likes;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getSponsored() {
        return sponsored;
    }

    public void setSponsored(String sponsored) {
        this.sponsored = sponsored;
    }

    public String getPkgs() {
        return pkgs;
    }

    public void setPkgs(String pkgs) {
        this.pkgs = pkgs;
    }

    public String getPkgname() {
        return pkgname;
    }

    public void setPkgname(String pkgname) {
        this.pkgname = pkgname;
    }

    public String getPkgver() {
        return pkgver;
    }

    public void setPkgver(String pkgver) {
        this.pkgver = pkgver;
    }

    public String getPkgmd5() {
        return pkgmd5;
    }

    public void setPkgmd5(String pkgmd5) {
        this.pkgmd5 = pkgmd5;
    }

    public String getVer() {
        return ver;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    public int getWaitTime() {
        return waitTime;
    }

    public void setWaitTime(int waitTime) {
        this.waitTime = waitTime;
    }

    @Override
    public String toString() {
        // String concatenation prints null fields as the text null instead of throwing, e.g. a
        // fresh object starts with "AdItem{adId=null, cId=null, adSource=null, adType=0".
        return "AdItem{" +
                "adId=" + adId +
                ", cId=" + cId +
                ", adSource=" + adSource +
                ", adType=" + adType +
                ", placementId=" + placementId +
                ", adm=" + adm +
                ", admob_type=" + admob_type +
                ", cacheNum=" + cacheNum +
                ", callToAction=" + callToAction +
                ", title=" + title +
                ", data=" + data +
                ", data2=" + data2 +
                ", icon=" + icon +
                ", image=" + image +
                ", iurl=" + iurl +
                ", w=" + w +
                ", h=" + h +
                ", deeplink=" + deeplink +
                ", landing_url=" + landing_url +
                ", webview=" + webview +
                ", html_flag=" + html_flag +
                ", img_fill_type=" + img_fill_type +
                ", fill_url=" + fill_url +
                ", pu_url=" + pu_url +
                ", third_cache_url=" + third_cache_url +
                ", downloads=" + downloads +
                ", likes=" + likes +
                ", rating=" + rating +
                ", sponsored=" + sponsored +
                ", pkgs=" + pkgs +
                ", pkgname=" + pkgname +
                ", pkgver=" + pkgver +
                ", pkgmd5=" + pkgmd5 +
                ", ver=" + ver +
                ", waitTime=" + waitTime +
                '}';
    }
}
