/*
 * Stores the given Context and YunDataStore in fields; it declares no other members.
 */
package com.velsatec.xcloud.presenter;

import android.content.Context;

import com.velsatec.cloudsdk.YunDataStore;

public class HttpTask {
	private Context mContext ;
	private YunDataStore mYun;
	public HttpTask(Context context , YunDataStore yun){
		mYun = yun;
		mContext = context;
	}
	
}
