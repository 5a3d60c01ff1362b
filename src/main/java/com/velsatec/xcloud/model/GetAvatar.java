/*
 * Starts an asynchronous fetch of the signed-in user's large head portrait through UserAccount and
 * reports the HttpResult to a CommonProcessListener. getUserAvatar returns the mDrawable field at
 * once, before the fetch completes, so the outcome reaches callers only through the listener.
 */
package com.velsatec.xcloud.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.velsatec.misdk.account.UserAccount;
import com.velsatec.misdk.http.HttpCallback;
import com.velsatec.misdk.http.HttpResult;
import com.velsatec.xcloud.datatransfer.utils.MyLogger;

public class GetAvatar {

    private Drawable mDrawable = null;
    private CommonProcessListener mCommonProcessListener;

    public void setCommonProcessListener(CommonProcessListener listener) {
        this.mCommonProcessListener = listener;
    }

	public Drawable getUserAvatar(Context mContext) {

		UserAccount userAccount = new UserAccount(mContext);
		// Without user info or a portrait URL, no request is made and the listener is never
		// called.
		if (userAccount.getUserInfo() != null
				&& userAccount.getUserInfo().headPortraitUrl != null) {
			// Replaces every "small" in the stored URL with "big"; for example, a URL ending
			// /small/1.jpg becomes /big/1.jpg.
			userAccount.getPicture1(
					userAccount.getUserInfo().headPortraitUrl.replace("small",
							"big"), new HttpCallback() {

						Bitmap bitmap = null;

						public void httpDownloadProcess(long progress) {

						}

						// Logs the error number, then hands the whole result to the listener if
						// one is set at that moment.
						public void httpResult(final HttpResult result) {
							MyLogger.logI("XCloud", "getUserAvatar result:" + result.mErrorNo);
                            if (mCommonProcessListener != null) {
                               mCommonProcessListener.onProcessOver(result);
                            }
						}

						public void httpUploadProcess(long progress) {

						}
					});
			return mDrawable;
		} else {
			return mDrawable;
		}
	}
}
