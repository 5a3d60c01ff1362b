/*
 * Plain data holder for an ad response's extension fields, mapped to JSON through the
 * TserializedName annotations and read back through getters and setters, with no logic beyond
 * toString. Only the two tracker lists carry an explicit serialized name; the other fields have no
 * annotation and keep their snake_case names. Getters and setters pass values straight through, so
 * lists are shared by reference with whoever set or reads them.
 */
package com.zero.iad.core.bean.response;

import com.transsion.json.annotations.TserializedName;

import java.util.List;

/**
 * There is no explicit constructor, so the default one applies and each field starts at its Java
 * default: 0 for ints, null for strings and lists.
 */
public class ExtBean {
    private int source;
    private String fill_url;
    private int img_fill_type;
    private String placement_id;
    /**
     * Set to 0 explicitly, the same as the int default, so a bean whose wait_time is never
     * assigned reports 0.
     */
    private int wait_time = 0;
    /**
     * The annotated name keeps the JSON key "imptrackers" even if the field is renamed.
     */
    @TserializedName(name = "imptrackers")
    private List<ImptrackersBean> imptrackers;
    /**
     * Same as above for the click tracker list, whose elements are ClickUrlBean.
     */
    @TserializedName(name = "clicktrackers")
    private List<ClickUrlBean> clicktrackers;
    private String third_cache_url;
    private String landing_url;
    private String deeplink;
    private String special_param;
    private int offline_time;
    /**
     * sponsored, rating, likes and downloads are kept as Strings, so nothing here parses or
     * range-checks them; callers that convert them must handle null and non-numeric text.
     */
    private String sponsored;
    private String rating;
    private String likes;
    private String downloads;
    /**
     * admob_type, webview and html_flag are plain ints with no validation, and any that are never
     * assigned read as 0.
     */
    private int admob_type;
    private int webview;
    private int html_flag;
    private String button;
    private int adw;
    private int adh;
    private String pkgs;
    private String pkgname;
    private String pkgver;
    private String pkgmd5;
    private String pb_url;

    public int getWait_time() {
        return wait_time;
    }

    public void setWait_time(int wait_time) {
        this.wait_time = wait_time;
    }

    public int getAdmob_type() {
        return admob_type;
    }

    public void setAdmob_type(int admob_type) {
        this.admob_type = admob_type;
    }


    public int getOffline_time() {
        return offline_time;
    }

    public void setOffline_time(int offline_time) {
        this.offline_time = offline_time;
    }

    public String getThird_cache_url() {
        return third_cache_url;
    }

    public void setThird_cache_url(String third_cache_url) {
        this.third_cache_url = third_cache_url;
    }

    public String getSpecial_param() {
        return special_param;
    }

    public void setSpecial_param(String special_param) {
        this.special_param = special_param;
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

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }


    public String getFill_url() {
        return fill_url;
    }

    public void setFill_url(String fill_url) {
        this.fill_url = fill_url;
    }

    public int getImg_fill_type() {
        return img_fill_type;
    }

    public void setImg_fill_type(int img_fill_type) {
        this.img_fill_type = img_fill_type;
    }

    public String getPlacement_id() {
        return placement_id;
    }

    public void setPlacement_id(String placement_id) {
        this.placement_id = placement_id;
    }

    /**
     * Returns the stored list itself, not a copy, so changes the caller makes show up in this
     * bean; null if never set.
     */
    public List<ImptrackersBean> getImptrackers() {
        return imptrackers;
    }

    /**
     * Stores the given list reference as is; null is accepted.
     */
    public void setImptrackers(List<ImptrackersBean> imptrackers) {
        this.imptrackers = imptrackers;
    }

    public List<ClickUrlBean> getClicktrackers() {
        return clicktrackers;
    }

    public void setClicktrackers(List<ClickUrlBean> clicktrackers) {
        this.clicktrackers = clicktrackers;
    }

    public String getSponsored() {
        return sponsored;
    }

    public void setSponsored(String sponsored) {
        this.sponsored = sponsored;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getLikes() {
        return likes;
    }

    public void setLikes(String likes) {
        this.likes = likes;
    }

    public String getDownloads() {
        return downloads;
    }

    public void setDownloads(String downloads) {
        this.downloads = downloads;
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

    public String getButton() {
        return button;
    }

    public void setButton(String button) {
        this.button = button;
    }

    public int getAdw() {
        return adw;
    }

    public void setAdw(int adw) {
        this.adw = adw;
    }

    public int getAdh() {
        return adh;
    }

    public void setAdh(int adh) {
        this.adh = adh;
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

    public String getPb_url() {
        return pb_url;
    }

    public void setPb_url(String pb_url) {
        this.pb_url = pb_url;
    }

    @Override
    public String toString() {
        // Lists print through their elements' own toString. The output ends at pkgs, so pkgname,
        // pkgver, pkgmd5 and pb_url never appear in it.
        return "ExtBean{" +
                "source=" + source +
                ", fill_url='" + fill_url + '\'' +
                ", img_fill_type=" + img_fill_type +
                ", placement_id='" + placement_id + '\'' +
                ", wait_time=" + wait_time +
                ", imptrackers=" + imptrackers +
                ", clicktrackers=" + clicktrackers +
                ", third_cache_url='" + third_cache_url + '\'' +
                ", landing_url='" + landing_url + '\'' +
                ", deeplink='" + deeplink + '\'' +
                ", special_param='" + special_param + '\'' +
                ", offline_time=" + offline_time +
                ", sponsored='" + sponsored + '\'' +
                ", rating='" + rating + '\'' +
                ", likes='" + likes + '\'' +
                ", downloads='" + downloads + '\'' +
                ", admob_type=" + admob_type +
                ", webview=" + webview +
                ", html_flag=" + html_flag +
                ", button='" + button + '\'' +
                ", adw=" + adw +
                ", adh=" + adh +
                ", pkgs='" + pkgs + '\'' +
                '}';
    }
}
