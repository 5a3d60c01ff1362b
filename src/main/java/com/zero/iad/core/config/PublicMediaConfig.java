/*
 * Sends one public media config request for an app and placement and hands the caller's callback
 * to it.
 */
package com.zero.iad.core.config;

import android.support.annotation.NonNull;

import com.zero.iad.core.http.request.PublicMediaConfigRequest;

public class PublicMediaConfig {

    public interface PublicMediaConfigCallback {

        void onSuccess(int suc, String msg);

        void onFailure(int status, String error, Throwable throwable);
    }

    /**
     * Returns nothing, so the result reaches the caller only through callback, which is passed to
     * the request as given.
     */
    public void getMediaConfig(@NonNull String appId, @NonNull String placementId, PublicMediaConfigCallback callback) {
        PublicMediaConfigRequest config = new PublicMediaConfigRequest()
                .setCallback(callback);
        if (null != config) {
            config.setProperties(config.buildProperties(appId, placementId));
            config.netRequestPreExecute();
        }
    }
}
