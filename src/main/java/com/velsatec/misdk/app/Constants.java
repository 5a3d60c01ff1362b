/*
 * Shared static settings: a test package name, file paths under external storage, and two mutable
 * process-wide flags.
 */
package com.velsatec.misdk.app;

import android.os.Environment;

import java.io.File;

public class Constants {

	public static final String TEST_PACKAGENAME = "com.sina.weibo";
	/**
	 * Resolved once, when the class is loaded.
	 */
	public static final String PATH = Environment.getExternalStorageDirectory()+File.separator;
	public static final String UPLOADDATA = PATH + "appTimeData.txt";
	/**
	 * A directory whose name starts with a dot, which holds the new APK, patch and old APK paths.
	 */
	public static final String APP_PATH = Environment.getExternalStorageDirectory()
			+ File.separator + ".transsion" + File.separator;
	public static final String NEW_APK_PATH = APP_PATH + "new.apk";
	public static final String PATCH_PATH = APP_PATH + "patch.patch";
	public static final String OLD_APK_PATH = APP_PATH+"oldapk";
	/**
	 * These flags are not final, so any code can change them for the whole process.
	 */
	public static boolean is = false;
	public static boolean interruptUpload = false;
}
