/*
 * Wraps AppStore.downloadApk so that download progress and the final result reach one optional
 * DownloadApkListener. The callback reads the listener field only when it fires, so a listener set
 * after the download starts still gets later events. A null listener drops them. Upload progress
 * is ignored.
 */
package com.velsatec.xcloud.model;

import com.velsatec.misdk.app.AppStore;
import com.velsatec.misdk.http.HttpCallback;
import com.velsatec.misdk.http.HttpResult;

public class DownloadApk {

    private AppStore mApp;

    private DownloadApkListener mDownloadApkListener;

    public DownloadApk(AppStore app) {
        mApp = app;
    }

    public void setDownloadFileListener(DownloadApkListener listener) {
        this.mDownloadApkListener = listener;
    }

    public void downloadApk(String packagePath, String version, String
    appUrl, String apkPath) {
        // All four arguments are passed to AppStore unchanged.
        mApp.downloadApk(packagePath, version, appUrl, apkPath, new HttpCallback() {

            // Forwards the raw progress value as AppStore reports it, with no scaling or total
            // attached.
            public void httpDownloadProcess(long progress) {
                if (mDownloadApkListener != null) {
                    mDownloadApkListener.onDownloadProcess(progress);
                }
            }

            public void httpResult(final HttpResult result) {
                if (mDownloadApkListener != null) {
                    mDownloadApkListener.onDownloadResult(result);
                }
            }

            public void httpUploadProcess(long progress) {

            }
        });
    }

    public interface DownloadApkListener {
        public void onDownloadResult(HttpResult result);

        public void onDownloadProcess(long process);
    }
}
