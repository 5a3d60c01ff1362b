/*
 * Requests update information for a package from AppStore and passes the resulting HttpResult to
 * an optional GetUpdateInfoListener. The progress callbacks are left empty, so only the final
 * result is forwarded.
 */
package com.velsatec.xcloud.model;

import com.velsatec.misdk.app.AppStore;
import com.velsatec.misdk.http.HttpCallback;
import com.velsatec.misdk.http.HttpResult;

public class GetApkInfo {
    private AppStore mApp;
    private GetUpdateInfoListener mGetUpdateInfoListener;

    public GetApkInfo(AppStore app) {
        mApp = app;
    }

    public void setGetApkInfoListener(GetUpdateInfoListener listener) {
        this.mGetUpdateInfoListener = listener;
    }

    /**
     * With a null AppStore nothing is requested and the listener never hears back. The listener is
     * read when the result arrives, not when the request starts.
     */
    public void getApkInfo(String packageId, String packageName) {
        if (mApp != null) {
            mApp.getUpdateInfo(packageId, packageName,
                    new HttpCallback() {

                        public void httpDownloadProcess(long progress) {

                        }

                        // A null listener at this moment means the result is dropped.
                        public void httpResult(final HttpResult result) {
                            if (mGetUpdateInfoListener != null) {
                                mGetUpdateInfoListener.onGetInfoResult(result);
                            }
                        }

                        public void httpUploadProcess(long progress) {

                        }
                    });
        }
    }

    public interface GetUpdateInfoListener {
        public void onGetInfoResult(HttpResult result);
    }
}
