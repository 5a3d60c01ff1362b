/*
 * Downloads one contacts file, described by a FileInfo, through DataStore. It relays progress and
 * result to a DownloadContactFileListener and tags each event with the TransferItem given at
 * construction, so one listener can tell several downloads apart. Each progress event carries the
 * FileInfo's mFileSize as the total, so the listener can work out a fraction: for example,
 * progress 512 with mFileSize 2048 gives 25%. The listener is read each time a callback fires, and
 * while it is null events are dropped.
 */
package com.velsatec.xcloud.model;

import android.content.Context;

import com.velsatec.misdk.data.DataStore;
import com.velsatec.misdk.data.FileInfo;
import com.velsatec.misdk.http.HttpCallback;
import com.velsatec.misdk.http.HttpResult;
import com.velsatec.xcloud.datatransfer.utils.Utils;

public class DownloadContactFile {
    private Context mContext;
    private TransferItem mItem;
    private DataStore mDataStore;

    private DownloadContactFileListener mDownloadContactFileListener;
    private FileInfo mFileInfo;

    /**
     * Only stores references. Nothing is fetched until downloadContactFile is called.
     */
    public DownloadContactFile(Context context, DataStore dataStore, FileInfo fileInfo,
                               TransferItem item) {
        mContext = context;
        mDataStore = dataStore;
        mFileInfo = fileInfo;
        mItem = item;
    }

    public void setDownloadContactFileListener(DownloadContactFileListener listener) {
        this.mDownloadContactFileListener = listener;
    }

    public void downloadContactFile() {
        // The destination is the old-format contacts file that the contacts composers import,
        // not the item's database file.
        mDataStore.download(mFileInfo, Utils.getFilePath(mContext, "contacts_old"),
                new HttpCallback() {

                    public void httpDownloadProcess(long progress) {
                        if (mDownloadContactFileListener != null) {
                            mDownloadContactFileListener.onDownloadContactProcess(progress,
                                    mFileInfo.mFileSize, mItem);
                        }
                    }

                    // Passes the result through untouched. Success or failure has to be read from
                    // the HttpResult itself.
                    public void httpResult(final HttpResult result) {
                        if (mDownloadContactFileListener != null) {
                            mDownloadContactFileListener.onDownloadContactResult(result,
                                    mItem);
                        }
                    }

                    public void httpUploadProcess(long progress) {

                    }
                });
    }

    /**
     * Both methods receive the TransferItem passed to the constructor, not anything taken from the
     * response.
     */
    public interface DownloadContactFileListener {
        public void onDownloadContactResult(HttpResult result, TransferItem item);

        public void onDownloadContactProcess(long process, long total, TransferItem item);
    }
}
