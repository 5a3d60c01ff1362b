/*
 * String keys for four data categories: call recordings, messages, browser data and calendar.
 */
package com.velsatec.cloudsdk;

public class Constants {
	public static final String CALL = "callRecording";
	public static final String SMS = "message";
	public static final String BROWSER = "browser";
	public static final String CALENDAR = "calendar";
}
