package com.velsatec.misdk.app;

import java.io.Serializable;

/**
 * An app listed as related to a pushed or stored app.
 */
public class RelativeAppInfo implements Serializable {
	public int countDownload;
	public int versionCode;
	public int appid;
	public String packageName;
	public String appName;
	public String iconUrl;
	public String versionName;
}
