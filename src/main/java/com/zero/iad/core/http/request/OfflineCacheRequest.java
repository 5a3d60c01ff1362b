/*
 * Builds and sends a GET request for offline-cached ads. setUrl and setParams configure the
 * request, and executeRequest appends the parameters to the url, sends it, and reports the outcome
 * to the inherited listener. getDeviceParams assembles device identifiers and a stored cache count
 * that a caller can pass to setParams. Non-empty success responses and all failures are forwarded
 * whenever a listener is set.
 */
package com.zero.iad.core.http.request;

import android.os.Looper;
import android.text.TextUtils;

import com.transsion.core.deviceinfo.DeviceInfo;
import com.transsion.http.HttpClient;
import com.transsion.http.impl.StringCallback;
import com.zero.iad.core.bean.request.HttpProperty;
import com.zero.iad.core.config.TAdManager;
import com.zero.iad.core.utils.AdSpUtil;
import com.zero.iad.core.utils.AdLogger;
import com.zero.iad.core.utils.UrlParamUtil;
import com.zero.iad.core.utils.UserAgentUtil;

import java.util.ArrayList;

/**
 * GET request for offline-cached ads; the url carries the given parameters.
 */
public class OfflineCacheRequest  extends RequestBase<OfflineCacheRequest>{
        /**
         * Starts empty and is overwritten by buildUrl with the url that includes its parameters.
         */
        private String url = "";
        private ArrayList<HttpProperty> params ;
        private String TAG = OfflineCacheRequest.class.getSimpleName();
        public OfflineCacheRequest setUrl(String url){
            this.url = url;
        return this;
    }

    public OfflineCacheRequest setParams(ArrayList<HttpProperty> params) {
        this.params = params;
        return this;
    }

    @Override
    protected void executeRequest() {
        // buildUrl stores its result back into url, so a second execution starts from the url
        // already extended by the first.
        String realUrl = buildUrl(params);

        AdLogger.getInstance().d(TAG,"url:="+realUrl);
        HttpClient.get()
                .log(TAdManager.isDebug())
                .url(realUrl)
                .connectTimeout(15000)
                .readTimeout(15000)
                .addHeader("User-Agent", UserAgentUtil.getUserAgent())
                .build()
                .execute(new StringCallback(Looper.getMainLooper()) {
                    @Override
                    public void onSuccess(int i, String result) {

                        // A null or empty body counts as no result, so it is neither forwarded nor
                        // reported as a failure.
                        if (!TextUtils.isEmpty(result)) {

                            AdLogger.getInstance().d(TAG,"response = " + result);
                            if (listener!= null)
                            {
                                listener.onServerRequestSuccess(i,result,OfflineCacheRequest.this);
                            }
                        }
                    }

                    @Override
                    public void onFailure(int i, String error, Throwable tr) {

                        if (listener!= null)
                        {
                            listener.onServerRequestFailure(i,error,tr);
                        }
                        AdLogger.getInstance().e(TAG,"error statusCode:=" + i + " error message = " + tr.getMessage());
                    }
                });
    }

    /**
     * Appends the given properties to the current url through UrlParamUtil, keeps the result as
     * the new url, and returns it.
     */
    public String  buildUrl(ArrayList<HttpProperty> otherParaList){

            String realUrl = UrlParamUtil.appendParams(url, otherParaList);
            url = realUrl;
        return url;
    }
    /**
     * Adds one property and uses failureValue when value is null or empty. For example, an empty
     * IMEI with failureValue "" still adds imei with an empty value.
     */
    private void addParam(ArrayList<HttpProperty> arrayList, String key, String value, String failureValue) {
        if (arrayList == null) {
            arrayList = new ArrayList<HttpProperty>();
        }

        arrayList.add(new HttpProperty(key, !TextUtils.isEmpty(value) ? value : failureValue));
    }
    /**
     * imei, imsi and android_id are added even when empty. cache_num is read from AdSpUtil under
     * the key cache_num followed by the inherited placementId.
     */
    public ArrayList<HttpProperty> getDeviceParams() {
        ArrayList<HttpProperty> otherParaList = new ArrayList<>();

        addParam(otherParaList, "imei", DeviceInfo.getIMEI(), "");
        addParam(otherParaList, "imsi", DeviceInfo.getIMSI(), "");
        addParam(otherParaList, "android_id", DeviceInfo.getAndroidID(), "");
        // "0" is passed as the fallback, so cache_num goes out as 0 when nothing was saved; it is
        // left out only when the stored value is blank.
        String num = AdSpUtil.getInstance().getString("cache_num"+placementId, "0");
        if (!"".equals(num.trim() ))
         addParam(otherParaList, "cache_num", num, "");
        return otherParaList;
    }
}
