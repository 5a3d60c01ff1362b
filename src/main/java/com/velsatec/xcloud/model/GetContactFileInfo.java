/*
 * Asks DataStore for file info on the fixed entry "com_telnovel_xcontacts_db" at version "1.0". It
 * hands the HttpResult, together with the TransferItem given at construction, to an optional
 * listener. Because the name and version are fixed, every instance queries the same entry, and the
 * item only tags the callback. mDataStore must be non-null, since getContactFileInfo calls it
 * without a check.
 */
package com.velsatec.xcloud.model;

import com.velsatec.misdk.data.DataStore;
import com.velsatec.misdk.http.HttpCallback;
import com.velsatec.misdk.http.HttpResult;
import com.velsatec.xcloud.datatransfer.utils.MyLogger;

public class GetContactFileInfo {
    private DataStore mDataStore;
    private TransferItem mItem;

    private GetContactFileInfoListener mGetContactFileInfoListener;

    public GetContactFileInfo(DataStore dataStore, TransferItem item) {
        mDataStore = dataStore;
        mItem = item;
    }

    public void setGetContactFileInfoListener(GetContactFileInfoListener listener) {
        this.mGetContactFileInfoListener = listener;
    }

    public void getContactFileInfo() {
        MyLogger.logI("XCloud", "getCloudInfo");
        mDataStore.getFileInfo("com_telnovel_xcontacts_db", "1.0", new HttpCallback() {

            public void httpDownloadProcess(long progress) {

            }

            // The listener field is read when the response arrives. If it is null then, the result
            // is dropped.
            public void httpResult(final HttpResult result) {
                if (mGetContactFileInfoListener != null) {
                    mGetContactFileInfoListener.onGetContactFileInfoResult(result,
                            mItem);
                }
            }

            public void httpUploadProcess(long progress) {

            }
        });
    }

    public interface GetContactFileInfoListener {
        public void onGetContactFileInfoResult(HttpResult result, TransferItem item);
    }
}
