/*
 * Uploads one transfer item's file through a given YunDataStore and forwards progress and the
 * final result to an optional listener. uploadFile checks the file first. A null path, a missing
 * file or an empty file produces onUploadResult with a null result and no upload, so listeners
 * must accept null.
 */
package com.velsatec.xcloud.model;

import com.velsatec.cloudsdk.YunDataStore;
import com.velsatec.misdk.http.HttpCallback;
import com.velsatec.misdk.http.HttpResult;
import com.velsatec.misdk.utils.Util;
import com.velsatec.xcloud.datatransfer.utils.MyLogger;

import java.io.File;

public class UploadFile {
	/**
	 * This field is read each time an event fires, so a listener set after uploadFile has started
	 * still receives later progress and the result. While it is null, events are dropped.
	 */
	private UploadFileListener mUploadFileListener;
	private YunDataStore mYun;
	private TransferItem mTransferItem;

	public interface UploadFileListener {
		public void onUploadResult(HttpResult result, TransferItem item);

		public void onUploadProcess(long uploadSize, TransferItem item);
	}

	public UploadFile(YunDataStore yun, TransferItem item) {
		mYun = yun;
		mTransferItem = item;
	}

	public void setUploadFileListener(UploadFileListener listener) {
		mUploadFileListener = listener;
	}

	public void uploadFile() {
		File file = null;
		try {
			// new File throws NullPointerException for a null path, and that is turned into a null
			// result here.
			file = new File(mTransferItem.getFilePath());
		} catch (NullPointerException e) {
			if (mUploadFileListener != null) {
				mUploadFileListener.onUploadResult(null, mTransferItem);
			}
			return;
		}
		// A zero-length file counts as failure too; for example, a 0-byte export is never sent.
		if (file.exists() && file.length() > 0) {
			MyLogger.logI("XCloud",mTransferItem.getItemType() + " uploadFile number:" + mTransferItem.getNumber() + " file md5:" + Util.toMd5(file.getPath()));
			mYun.upload(mTransferItem.getItemType(),
					mTransferItem.getFilePath(), mTransferItem.getNumber(),
					new HttpCallback() {

						@Override
						public void httpUploadProcess(long uploadedSize) {
							if (mUploadFileListener != null) {
								mUploadFileListener.onUploadProcess(
										uploadedSize, mTransferItem);
							}
						}

						@Override
						public void httpResult(HttpResult result) {
							// The upload result arrives asynchronously on whatever thread
							// YunDataStore uses for callbacks.
							MyLogger.logI("XCloud", "uploadFile result:" + result.mErrorNo);
							if (mUploadFileListener != null) {
								mUploadFileListener.onUploadResult(result,
										mTransferItem);
							}
						}

						@Override
						public void httpDownloadProcess(long downloadedSize) {
						}
					});
		} else {
			MyLogger.logI("XCloud",mTransferItem.getItemType() + " file not exist or file length is 0");
			
			if (mUploadFileListener != null) {
				mUploadFileListener.onUploadResult(null, mTransferItem);
			}
		}
	}
}
