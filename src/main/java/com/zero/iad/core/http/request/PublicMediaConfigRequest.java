/*
 * Fetches the public media configuration with a GET request. executeRequest builds the url from
 * the inherited properties, sends it with the inherited SSL socket factory, and hands the result
 * to the callback given through setCallback. Non-empty responses go to callback.onSuccess and
 * failures go to callback.onFailure. With no callback set, both outcomes are only logged.
 */
package com.zero.iad.core.http.request;

import android.text.TextUtils;

import com.transsion.http.HttpClient;
import com.transsion.http.impl.StringCallback;
import com.zero.iad.core.config.PublicMediaConfig;
import com.zero.iad.core.config.TAdManager;
import com.zero.iad.core.utils.AdLogger;
import com.zero.iad.core.utils.UserAgentUtil;

public class PublicMediaConfigRequest extends MediaConfigRequest {

    /**
     * Stays null until setCallback is called, and it must be set before executeRequest runs or the
     * response is only logged.
     */
    private PublicMediaConfig.PublicMediaConfigCallback callback = null;

    @Override
    protected void executeRequest() {
        String url = buildUrl(getProperties());
        String userAgent = UserAgentUtil.getUserAgent();
        AdLogger.getInstance().d("PublicMediaConfigRequest","netRequestPosExecute url = "+url);
        HttpClient.get()
                .log(TAdManager.isDebug())
                .url(url)
                .sslSocketFactory(getSslSocketFactory())
                .connectTimeout(15000)
                .readTimeout(15000)
                .addHeader("User-Agent",userAgent)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(int i, String result) {
                        // An empty body is dropped without calling either callback method.
                        if (!TextUtils.isEmpty(result)) {

                            AdLogger.getInstance().d("PublicMediaConfigRequest","response = " + result.trim());
                            if (callback!= null)
                            {
                                callback.onSuccess(i,result);
                            }
                        }
                    }

                    @Override
                    public void onFailure(int i, String error, Throwable tr) {

                        if (callback!= null)
                        {
                            callback.onFailure(i,error,tr);
                        }
                        AdLogger.getInstance().e("PublicMediaConfigRequest","error statusCode:=" + i + " error message = " + tr.getMessage());
                    }
                });
    }


    /**
     * Returns this so it can be chained with the other builder calls before execution.
     */
    public PublicMediaConfigRequest setCallback(PublicMediaConfig.PublicMediaConfigCallback callback) {
        this.callback = callback;
        return this;
    }
}
