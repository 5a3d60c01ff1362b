/*
 * A broadcast receiver that ignores every intent: its onReceive has an empty body.
 */
package com.velsatec.xcloud.defaultmessage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * for X-sync update the default message
 *
 */
public class XsyncSmsReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
	}

}
