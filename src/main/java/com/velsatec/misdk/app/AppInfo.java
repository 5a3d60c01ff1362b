/*
 * Serializable data holder describing one application's store listing and package details:
 * version, signature key, package and delta download URLs with their sizes and MD5, and
 * descriptive text, screenshots, tags and related apps. Every field is public and also has a plain
 * getter and setter, so callers may use either form.
 */
package com.velsatec.misdk.app;

import java.io.Serializable;
import java.util.List;

/**
 * Default Java serialization also writes the photo, tags and relativeApp lists, so their element
 * types must be serializable too.
 */
public class AppInfo implements Serializable{
	public int mAppid;//应用id
	public String mPackageName;//应用包名
	public String mVersionName;//版本名字
	/**
	 * The version code is kept as a String, so comparing versions numerically needs parsing first;
	 * as text, "10" sorts before "9".
	 */
	public String mVersionCode;//版本号
	public String mSignKey;//签名key
	public String mAppName;//应用名称
	public String mIconUrl;//应用图标地址
	public String mPackageUrl;//应用安装包地址
	public String mMD5;//MD5值
	public int mPackageSize;//安装包大小
	public String noticeIconUrl;//通知栏小图标
	public String appSource;//应用来源
	public String updateDate;//最近更新时间
	public String updateContent;//更新内容
	public String developer;//开发者信息
	public String description;//应用简介
	public String introduce;//功能介绍
	public int countDownload;//下载次数
	public List<String> photo;//应用截图地址
	public String deltaUrl;//差分包的地址
	public int deltaSize;//差分包大小
	public int packageStatus;//应用状态,是否上线 下线、开发中、暂停、延迟
	/**
	 * Accessors for this field appear here, next to it, rather than in the block further down.
	 */
	public int upgradeStatus;
	public int getUpgradeStatus() {
		return upgradeStatus;
	}
	public void setUpgradeStatus(int upgradeStatus) {
		this.upgradeStatus = upgradeStatus;
	}

	/**
	 * Unlike most fields, the related-app list and multiDescription carry no inline note.
	 */
	public List<RelativeAppInfo> relativeApp;
	public List<String> tags;//标签集合
	public String multiDescription;
	public String getMultiDescription() {
		return multiDescription;
	}
	public void setMultiDescription(String multiDescription) {
		this.multiDescription = multiDescription;
	}
	/**
	 * Accessor names keep the field's m prefix, e.g. getmAppid and setmAppid.
	 */
	public int getmAppid() {
		return mAppid;
	}
	public void setmAppid(int mAppid) {
		this.mAppid = mAppid;
	}
	public int getDeltaSize() {
		return deltaSize;
	}
	public void setDeltaSize(int deltaSize) {
		this.deltaSize = deltaSize;
	}
	public List<String> getTags() {
		return tags;
	}
	public void setTags(List<String> tags) {
		this.tags = tags;
	}
	public int getCountDownload() {
		return countDownload;
	}
	public void setCountDownload(int countDownload) {
		this.countDownload = countDownload;
	}
	public String getNoticeIconUrl() {
		return noticeIconUrl;
	}
	public void setNoticeIconUrl(String noticeIconUrl) {
		this.noticeIconUrl = noticeIconUrl;
	}
	public String getIntroduce() {
		return introduce;
	}
	public void setIntroduce(String introduce) {
		this.introduce = introduce;
	}
	/**
	 * Returns the stored list itself, so changes made through it alter this object.
	 */
	public List<String> getPhoto() {
		return photo;
	}
	/**
	 * Keeps the caller's list reference without copying it, so later edits to that list show up
	 * here.
	 */
	public void setPhoto(List<String> photo) {
		this.photo =  photo;
	}
	public String getAppSource() {
		return appSource;
	}
	public void setAppSource(String appSource) {
		this.appSource = appSource;
	}
	public String getUpdateDate() {
		return updateDate;
	}
	public void setUpdateDate(String updateDate) {
		this.updateDate = updateDate;
	}
	public String getUpdateContent() {
		return updateContent;
	}
	public void setUpdateContent(String updateContent) {
		this.updateContent = updateContent;
	}
	public String getDeveloper() {
		return developer;
	}
	public void setDeveloper(String developer) {
		this.developer = developer;
	}
	public List<RelativeAppInfo> getRelativeApp() {
		return relativeApp;
	}
	public void setRelativeApp(List<RelativeAppInfo> relativeApp) {
		this.relativeApp = relativeApp;
	}
	public String getmPackageName() {
		return mPackageName;
	}
	public void setmPackageName(String mPackageName) {
		this.mPackageName = mPackageName;
	}
	public String getmVersionName() {
		return mVersionName;
	}
	public void setmVersionName(String mVersionName) {
		this.mVersionName = mVersionName;
	}
	public String getmVersionCode() {
		return mVersionCode;
	}
	public void setmVersionCode(String mVersionCode) {
		this.mVersionCode = mVersionCode;
	}
	public String getmSignKey() {
		return mSignKey;
	}
	public void setmSignKey(String mSignKey) {
		this.mSignKey = mSignKey;
	}
	public String getmAppName() {
		return mAppName;
	}
	public void setmAppName(String mAppName) {
		this.mAppName = mAppName;
	}
	public String getmIconUrl() {
		return mIconUrl;
	}
	public void setmIconUrl(String mIconUrl) {
		this.mIconUrl = mIconUrl;
	}
	public String getmPackageUrl() {
		return mPackageUrl;
	}
	public void setmPackageUrl(String mPackageUrl) {
		this.mPackageUrl = mPackageUrl;
	}
	public String getmMD5() {
		return mMD5;
	}
	public void setmMD5(String mMD5) {
		this.mMD5 = mMD5;
	}
	public int getmPackageSize() {
		return mPackageSize;
	}
	public void setmPackageSize(int mPackageSize) {
		this.mPackageSize = mPackageSize;
	}
	public String getDeltaUrl() {
		return deltaUrl;
	}
	public void setDeltaUrl(String deltaUrl) {
		this.deltaUrl = deltaUrl;
	}
	public int getPackageStatus() {
		return packageStatus;
	}
	public void setPackageStatus(int packageStatus) {
		this.packageStatus = packageStatus;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	
	
	
	
}
