/*
 * Downloads a cloud file for a TransferItem through YunDataStore and relays progress and result to
 * a DownloadFileListener. Before starting, it looks for a temporary file whose name is the item's
 * path plus "_temp_" plus the local name. If that file is larger than the cloud size it is
 * deleted, so a leftover file bigger than the real one is not carried into the download. When
 * YunDataStore is null, no request is made and no callback ever fires.
 */
package com.velsatec.xcloud.model;

import com.velsatec.cloudsdk.YunDataStore;
import com.velsatec.misdk.http.HttpCallback;
import com.velsatec.misdk.http.HttpResult;
import com.velsatec.xcloud.datatransfer.utils.MyLogger;

import java.io.File;

public class DownloadFile {

    private YunDataStore mYun;
    private TransferItem mTransferItem;
    private DownloadFileListener mDownloadFileListener;

    public DownloadFile(YunDataStore yun, TransferItem transferItem) {
        mYun = yun;
        mTransferItem = transferItem;
    }

    public void setDownloadFileListener(DownloadFileListener listener) {
        this.mDownloadFileListener = listener;
    }

    public void downloadFile(String localFileName, final long cloudSize) {
        MyLogger.logI("XCloud", "downloadFile");
        // For example, path /data/x and name a.db give /data/x_temp_a.db.
        File file = new File(mTransferItem.getFilePath() + "_temp_" + localFileName);
        MyLogger.logI("XCloud", "tempFile path:" + file.getAbsolutePath() + " mYUN:" + mYun);
        // A temp file no larger than cloudSize is kept, including one of exactly equal size.
        if (file.exists()) {
            if (file.length() > cloudSize) {
                MyLogger.logI("XCloud", "tempFile delete");
                file.delete();
            }
        }
        // With a null mYun the method just returns, so a caller waiting for onDownloadResult never
        // hears back.
        if (mYun != null) {
            mYun.fileDownload(mTransferItem.getItemType(),
                    localFileName, mTransferItem.getFilePath(),
                    new HttpCallback() {

                        // cloudSize is passed as the total, so the listener can show progress
                        // against the known cloud size.
                        public void httpDownloadProcess(long progress) {
                            if (mDownloadFileListener != null) {
                                mDownloadFileListener.onDownloadProcess(progress,
                                        mTransferItem, cloudSize);
                            }
                        }

                        public void httpResult(final HttpResult result) {
                            MyLogger.logI("XCloud", "download result arg0:" + result);
                            if (mDownloadFileListener != null) {
                                mDownloadFileListener.onDownloadResult(result,
                                        mTransferItem);
                            }
                        }

                        public void httpUploadProcess(long progress) {

                        }
                    });
        }
    }

    public interface DownloadFileListener {
        public void onDownloadResult(HttpResult result, TransferItem item);

        public void onDownloadProcess(long process, TransferItem item, long total);
    }
}
