/*
 * A field-only record for one pushed app: identity, texts, URLs, size and counts, plus lists of
 * tags, main images and related apps. It has no behaviour, so any field stays null or zero unless
 * the code that fills it sets it.
 */
package com.velsatec.misdk.app;

import java.util.List;

/**
 * An app the app store pushes to the user.
 */
public class AppPushInfo {
	public String appId;
	public String appName;
	public String author;
	public String language;
	public String md5;
	public String updateTime;
	public String lastPushTime;
	public String packageName;
	public String versionName;
	public String description;
	public String updateDesc;
	public String iconImgUrl;
	public String apkUrl;
	public String source;
	public String previewImgUrl;
	public String introduce;
	public int appSize;
	public int downloadCount;
	public int versionCode;
	public int priority;
	public List<String> tags;
	public List<String> mainImgList;
	public List<RelativeAppInfo> relativeApp;
}
