/*
 * A Service that offers no binding, since onBind returns null for any intent.
 */
package com.velsatec.xcloud.defaultmessage;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class XsyncSmsSendService extends Service{

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
