/*
 * Result callback for FileCheckRequest; its onResult takes the response text and does nothing with
 * it.
 */
package com.transsion.tudc.core.request;

final class FileCheckCallback implements BaseRequest.ResultCallback2 {

    FileCheckCallback(FileCheckRequest request) {
    }

    @Override
    public final void onResult(String s) {
    }
}
