/*
 * Fetches the media configuration with a GET request, but only when MediaControl reports that the
 * stored configuration has expired. A caller builds the query parameters with
 * buildDefaultProperties or buildProperties and hands them over with setProperties. executeRequest
 * then runs on a pool thread, turns them into a URL through buildUrl, and passes any non-empty
 * body to the inherited listener.
 */
package com.zero.iad.core.http.request;

import android.os.Build;
import android.text.TextUtils;

import com.transsion.core.deviceinfo.DeviceInfo;
import com.transsion.core.pool.TranssionPoolManager;
import com.transsion.http.HttpClient;
import com.transsion.http.impl.StringCallback;
import com.zero.iad.core.bean.request.HttpProperty;
import com.zero.iad.core.config.MediaControl;
import com.zero.iad.core.config.ServerManager;
import com.zero.iad.core.config.TAdManager;
import com.zero.iad.core.utils.AdLogger;
import com.zero.iad.core.utils.UrlParamUtil;
import com.zero.iad.core.utils.UserAgentUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;

public class MediaConfigRequest extends RequestBase<MediaConfigRequest> {

    /**
     * Stays null until setProperties is called and is read on the pool thread when the request
     * runs.
     */
    private ArrayList<HttpProperty> properties = null;

    public MediaConfigRequest() {

    }

    /**
     * Uses a fixed media version and the media id "001".
     */
    public ArrayList<HttpProperty> buildDefaultProperties() {
        return buildProperties("3.2.21", "001");
    }

    /**
     * Builds four parameters in fixed order: mediav, mediaid, lang and control_params; an empty
     * value is sent as an empty string.
     */
    public ArrayList<HttpProperty> buildProperties(String mediaversion, String mediaid) {
        ArrayList<HttpProperty> properties = new ArrayList<>();
        addProperty(properties, "mediav", mediaversion, "");
        addProperty(properties, "mediaid", mediaid, "");
        addProperty(properties, "lang", Locale.getDefault().getLanguage(), "");
        addProperty(properties, "control_params", buildControlParams(mediaversion), "");
        return properties;
    }



    /**
     * 构建请求的URL request URL
     *
     * @param properties 参数
     * @return URL
     */
    protected String buildUrl(ArrayList<HttpProperty> properties) {
        // Mode 0 selects the first host; any other mode selects the other one, or the host setting.
        return ServerManager.getAppModle() == 0 ? UrlParamUtil.appendParams("https://ads.mediahost.example/index.php?r=media-config/indexv1", properties)
                : UrlParamUtil.appendParams(ServerManager.withTestHost("https://test3.mediahost.example/index.php?r=media-config/indexv1",
                "/index.php?r=media-config/indexv1"), properties);
    }

    /**
     * 设置配置请求的参数
     *
     * @param properties 参数列表
     * @return 媒体配置的请求对象
     */
    public MediaConfigRequest setProperties(ArrayList<HttpProperty> properties) {
        // Keeps the caller's list itself, so later changes to that list show up in the URL if they
        // happen before the task runs.
        this.properties = properties;
        return this;
    }


    /**
     * 获取当前的参数
     *
     * @return 当前的参数
     */
    public ArrayList<HttpProperty> getProperties() {
        return this.properties;
    }

    @Override
    protected void executeRequest() {
        // When the configuration has not expired, nothing is sent and the listener gets no
        // callback; only a log line is written.
        if (MediaControl.isConfigExpired()) {
            TranssionPoolManager.getInstance().addTask(new Runnable() {
                @Override
                public void run() {
                    final String url = buildUrl(properties);
                    AdLogger.getInstance().d("MediaConfigRequest", "netRequestPosExecute url = " + url);

                    // Plain GET with 15-second connect and read timeouts and the shared user
                    // agent.
                    HttpClient.get().log(TAdManager.isDebug())
                            .url(url)
                            .sslSocketFactory(getSslSocketFactory())
                            .connectTimeout(15000)
                            .readTimeout(15000)
                            .addHeader("User-Agent", UserAgentUtil.getUserAgent())
                            .build()
                            .execute(new StringCallback(true) {
                                @Override
                                public void onSuccess(int statusCode, String result) {
                                    // An empty body or a missing listener drops the result
                                    // silently.
                                    if (!TextUtils.isEmpty(result) && listener != null) {
                                        AdLogger.getInstance().d("MediaConfigRequest", "response = " + result.trim());
                                        listener.onServerRequestSuccess(statusCode, result, MediaConfigRequest.this);
                                    }
                                }

                                @Override
                                public void onFailure(int statusCode, String result, Throwable t) {
                                    // Failures are logged and forwarded only when a listener is
                                    // set.
                                    if (listener != null) {
                                        AdLogger.getInstance().e("MediaConfigRequest", "error response ,result is:= " + result + ", error code is := " + statusCode);
                                        listener.onServerRequestFailure(statusCode, result, t);
                                    }
                                }
                            });
                }
            });
        } else {
            AdLogger.getInstance().d("MediaConfigRequest", "media config time is not right now");
        }

    }

    /**
     * Produces "<operator>-<country>|<brand>|<model>|<imei>|<ver>|<sdk>|<gaid>". The operator is
     * the IMSI, else the SIM operator, else empty. An empty IMEI or version leaves its field
     * empty, so with no version the string holds "<imei>||<sdk>" and keeps the same number of
     * separators.
     */
    private static String buildControlParams(String ver) {
        StringBuffer sb = new StringBuffer();
        if (!TextUtils.isEmpty(DeviceInfo.getIMSI())) {
            sb.append(DeviceInfo.getIMSI());
        } else {
            if (!TextUtils.isEmpty(DeviceInfo.getSimOperator())) {
                sb.append(DeviceInfo.getSimOperator());
            } else {
                sb.append("");
            }
        }
        sb.append("-");
        sb.append(Locale.getDefault().getCountry()).append("|");
        try {
            // URL-encoding keeps a space or "|" inside the brand or model from clashing with the
            // separators; for example, a space becomes "+". If encoding throws, "||" is appended
            // where these fields would go.
            sb.append(URLEncoder.encode(android.os.Build.BRAND, "utf-8")).append("|");// brand
            sb.append(URLEncoder.encode(android.os.Build.MODEL, "utf-8")).append("|");// model
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            sb.append("||");
        }

        if (!TextUtils.isEmpty(DeviceInfo.getIMEI())) {
            sb.append(DeviceInfo.getIMEI());
        } else {
            sb.append("");
        }
        sb.append("|");
        if (!TextUtils.isEmpty(ver)) {
            sb.append(ver).append("|");
        } else sb.append("|");
        sb.append(android.os.Build.VERSION.SDK_INT).append("|").append(DeviceInfo.getGAId());
        AdLogger.getInstance().d("MediaConfigRequest", "ControlParams =" + sb.toString());
        return sb.toString();
    }

    /**
     * A null or empty value is replaced by defVal before the name/value pair is appended.
     */
    private void addProperty(ArrayList<HttpProperty> properties, String name, String value, String defVal) {
        if (properties == null) {
            properties = new ArrayList<HttpProperty>();
        }
        String actualVal = TextUtils.isEmpty(value) ? defVal : value;
        properties.add(new HttpProperty(name, actualVal));
    }
}
