package com.transsion.tudc.core.request;

/**
 * The file URL is read from the result by FileUpLoadModel; nothing is stored.
 */
final class IgnoreResultCallback implements BaseRequest.ResultCallback2 {

    IgnoreResultCallback(UploadAvatarRequest request) {
    }

    @Override
    public final void onResult(String s) {
    }
}
