/*
 * Requests cloud information through a YunDataStore and hands the HttpResult to an optional
 * listener. Only the result callback does any work, since the progress callbacks are empty.
 */
package com.velsatec.xcloud.model;

import com.velsatec.cloudsdk.YunDataStore;
import com.velsatec.misdk.http.HttpCallback;
import com.velsatec.misdk.http.HttpResult;
import com.velsatec.xcloud.datatransfer.utils.MyLogger;

public class XCloudInfo {
	private GetCloudInfoListener mGetCloudInfoListener;
	private YunDataStore mYun;
	/**
	 * Stored by the two-argument constructor only. getCloudInfo never reads it, so the
	 * one-argument constructor leaving it null has no effect here.
	 */
	private TransferItem mTransferItem;
	
	public interface GetCloudInfoListener {
		public void onGetResult(HttpResult result);
	}
	
	public XCloudInfo(YunDataStore yun, TransferItem item) {
		mYun = yun;
		mTransferItem = item;
	}
	
	public XCloudInfo(YunDataStore yun) {
		mYun = yun;
	}
	
	public void setGetCloudInfoListener(GetCloudInfoListener listener) {
		mGetCloudInfoListener = listener;
	}
	
	/**
	 * Returns immediately. The listener is read when the result arrives, and nothing is reported
	 * while it is null.
	 */
	public void getCloudInfo() {
		MyLogger.logI("XCloud", "getCloudInfo");
		mYun.getCloudInfo(new HttpCallback() {
			
			@Override
			public void httpUploadProcess(long uploadedSize) {
			}
			
			@Override
			public void httpResult(HttpResult result) {
				MyLogger.logI("XCloud", "getcloudinfo:" + result.mErrorNo);
				if (mGetCloudInfoListener != null) {
					mGetCloudInfoListener.onGetResult(result);
				}
			}
			
			@Override
			public void httpDownloadProcess(long downloadedSize) {
			}
		});
	}
	
}
