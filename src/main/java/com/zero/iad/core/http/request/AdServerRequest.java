/*
 * Builds an ad request from app, device, location and placement data, posts it as JSON, and serves
 * ads either from a per-placement stored response or from the server. executeRequest runs on a
 * pool thread and picks a path by ad_type. For type 5, a stored response is delivered at once and
 * a fresh request still goes out to refresh the store. Other types use the store only until
 * CacheManager reports it expired. Results reach the inherited listener, and the cached flag tells
 * it which source the last delivered result came from.
 */
package com.zero.iad.core.http.request;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;

import com.transsion.core.deviceinfo.DeviceInfo;
import com.transsion.core.log.LogUtils;
import com.transsion.core.pool.TranssionPoolManager;
import com.transsion.core.utils.AppUtil;
import com.transsion.core.utils.EncoderUtil;
import com.transsion.core.utils.NetUtil;
import com.transsion.core.utils.ScreenUtil;
import com.transsion.http.HttpClient;
import com.transsion.http.impl.StringCallback;
import com.transsion.json.Tson;
import com.zero.iad.core.bean.AdItem;
import com.zero.iad.core.bean.AdSize;
import com.zero.iad.core.bean.TAdError;
import com.zero.iad.core.bean.request.AppBean;
import com.zero.iad.core.bean.request.DeviceBean;
import com.zero.iad.core.bean.request.ExtBean;
import com.zero.iad.core.bean.request.ImpBean;
import com.zero.iad.core.bean.request.NativeBean;
import com.zero.iad.core.bean.request.RegsBean;
import com.zero.iad.core.bean.request.Request;
import com.zero.iad.core.bean.response.AdBean;
import com.zero.iad.core.bean.response.Response;
import com.zero.iad.core.config.TAdManager;
import com.zero.iad.core.http.callback.DrawableResponseListener;
import com.zero.iad.core.location.GpsTracker;
import com.zero.iad.core.utils.AdLogger;
import com.zero.iad.core.utils.AdSpUtil;
import com.zero.iad.core.utils.DeviceUtil;
import com.zero.iad.core.utils.JsonUtil;
import com.zero.iad.core.utils.NetworkAdUtil;
import com.zero.iad.core.utils.UserAgentUtil;
import com.zero.iad.core.utils.CacheManager;
import com.zero.iad.core.utils.CachePrefs;

import java.util.ArrayList;
import java.util.List;

/**
 * 功    能：网络请求直接和服务端交互
 */
public class AdServerRequest extends RequestBase<AdServerRequest> {
    /**
     * Static and shared by every instance; each constructor run takes the next value through
     * requestSeq, so the first instance in the process gets 1.
     */
    private static int idCounter = 0;
    /**
     * Process-wide banner id source, advanced under the class lock in buildImpList so concurrent
     * builds never reuse an id; the first banner gets 1.
     */
    private static int bannerCounter = 0;
    /**
     * ad_type drives three choices: the cache strategy in executeRequest, the response handling in
     * onSuccess, and the impression shape in buildImpList (1 and 2 banner, 3 and 4 native,
     * anything else neither); ads is sent as ext ads and defaults to 1.
     */
    private AdSize adSize = null;
    private int ad_type;
    private int ads = 1;

    /**
     * Both sizes are sent unchanged as ext adw/adh and stay 0 if the setter is never called.
     */
    private int adWidth = 0;// 广告位原始宽度
    private int adHeight = 0;// 广告位原始高度

    /**
     * Set to true just before a stored string is handed to the listener and to false just before a
     * server result is; it is written from the pool thread and from the HTTP callback.
     */
    private boolean cached = false;

    /**
     * Fixed at construction and later used as the impression id.
     */
    private int requestSeq = ++idCounter;

    /* item 的id从1开始排列 */
    private int assetCounter = 0;

    public AdServerRequest() {

    }

    public boolean isCached() {
        return cached;
    }

    /**
     * Setters return this for chaining; their values are read only when buildRequest runs on the
     * pool thread, so they must be set before execution starts.
     */
    public AdServerRequest setAdSize(AdSize adSize) {
        this.adSize = adSize;
        return this;
    }

    public AdServerRequest setAdType(int ad_type) {
        this.ad_type = ad_type;
        return this;
    }

    public AdServerRequest setAds(int ads) {
        this.ads = ads;
        return this;
    }

    public AdServerRequest setAdWidth(int adWidth) {
        this.adWidth = adWidth;
        return this;
    }

    public AdServerRequest setAdHeight(int adHeight) {
        this.adHeight = adHeight;
        return this;
    }

    @Override
    protected void executeRequest() {
        // Cache reads, request building and the network call all run as a pool task, off the
        // caller's thread.
        TranssionPoolManager.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                switch (ad_type) {
                    // With a stored string and a listener, the stored ads are delivered with start
                    // code "1" and then sendRequest(false) refreshes the store quietly; otherwise
                    // sendRequest(true) reports start code "2" and delivers the server result.
                    case 5:
                        // The store key is the placement id passed through
                        // EncoderUtil.EncoderByAlgorithm; cacheResponse and loadFromCache use the
                        // same key, and AdSpUtil uses it behind the "expires_" and "lastModified_"
                        // prefixes.
                        String fullScreenCacheResult = CachePrefs.getInstance().getString(EncoderUtil.EncoderByAlgorithm(placementId));
                        if (TextUtils.isEmpty(fullScreenCacheResult) || listener == null) {
                            sendRequest(true);
                        } else {
                            cached = true;//表示从缓存中取的广告数据
                            listener.onServerRequestStart("1");
                            listener.onServerRequestSuccess(fullScreenCacheResult, AdServerRequest.this);
                            sendRequest(false);
                        }
                        break;
                    default:
                        String cacheResponse = CachePrefs.getInstance().getString(EncoderUtil.EncoderByAlgorithm(placementId));
                        LogUtils.d("AdServerRequest", "CacheResult is = " + cacheResponse);
                        // An expired or empty entry sends the request to the server; the stale
                        // string and its expires/lastModified metadata are removed first so the
                        // next run does not see them.
                        if (CacheManager.isCacheExpired(placementId) || TextUtils.isEmpty(cacheResponse)) {
                            if (!TextUtils.isEmpty(cacheResponse)) {
                                CachePrefs.getInstance().remove(EncoderUtil.EncoderByAlgorithm(placementId));
                            }
                            AdSpUtil.getInstance().remove("expires" + "_" + EncoderUtil.EncoderByAlgorithm(placementId));
                            AdSpUtil.getInstance().remove("lastModified" + "_" + EncoderUtil.EncoderByAlgorithm(placementId));
                            requestFromServer();//请求服务器取数据
                        } else {
                            loadFromCache();//从缓存中取广告数据
                        }
                        break;
                }

            }
        });
    }

    /**
     * Stores the raw response only when it parses to at least one ad item, so an empty bid never
     * overwrites a usable entry; getRequest supplies the Request from the latest build for
     * parsing.
     */
    private void cacheResponse(String responseStr, boolean isPreDown) {
        AdBean adBean = Tson.fromJson(responseStr, AdBean.class);
        if (adBean != null && adBean.getSeatbid() != null && adBean.getSeatbid().size() > 0) {
            Response response = JsonUtil.parseResponse(adBean, getRequest());
            if (response.getAdItems() != null && response.getAdItems().size() > 0) {
                CachePrefs.getInstance().putString(EncoderUtil.EncoderByAlgorithm(placementId), responseStr);
                AdLogger.getInstance().d("AdServerRequest", "cache response successful");
                // When isPreDown is true, only the first item's image is fetched ahead, and only
                // if its html_flag is not 1 and iurl is non-empty; the outcome is just logged.
                if (isPreDown) {
                    AdItem item = response.getAdItems().get(0);
                    if (item != null && item.getHtml_flag() != 1 && !TextUtils.isEmpty(item.getIurl())) {
                        AdLogger.getInstance().d("AdServerRequest", "start preDownload picture");
                        new DownLoadRequest().setListener(new DrawableResponseListener(true) {
                            @Override
                            protected void onRequestError(TAdError tError) {
                                AdLogger.getInstance().e("AdServerRequest", "picture pre download is failed");
                            }

                            @Override
                            public void onRequestSuccess(int backState, Drawable drawable, RequestBase requestBase) {
                                AdLogger.getInstance().d("AdServerRequest", "picture pre download is successful");
                            }
                        }).setUrl(item.getIurl()).netRequestPreExecute();
                    }
                }
            }
        }

    }

    /**
     * Always reports the start of the request (code "2") and delivers the fresh result.
     */
    private void requestFromServer() {
        sendRequest(true);
    }

    /**
     * @param isPreDown 是否回调请求开始
     */
    private void sendRequest(final boolean isPreDown) {
        // Each call rebuilds and stores a new Request, then posts it to getRequestUrl() with the
        // placement id as the sid query parameter, using 15-second connect and read timeouts.
        // isPreDown decides whether onServerRequestStart fires first. Any exception during
        // building or sending is reported as TAdError -101.
        try {
            Request request = buildRequest();
            String content = Tson.toJson(request);
            String url = getRequestUrl() + "?sid=" + placementId;
            AdLogger.getInstance().d("AdServerRequest", "full url:=" + url + " placementid:=" + placementId);
            AdLogger.getInstance().d("AdServerRequest", "content=" + content.trim());
            if (!TextUtils.isEmpty(url)) {
                if (isPreDown) {
                    if (listener != null) {
                        listener.onServerRequestStart("2");
                    }
                }
                HttpClient.postJson().log(TAdManager.isDebug())
                        .sslSocketFactory(getSslSocketFactory())
                        .content(content)
                        .connectTimeout(15000)
                        .readTimeout(15000)
                        .url(url)
                        .addHeader("User-Agent", UserAgentUtil.getUserAgent())
                        .build()
                        .execute(new StringCallback(true) {
                            @Override
                            public void onSuccess(int statusCode, String result) {
                                // An empty body produces no listener call at all.
                                if (!TextUtils.isEmpty(result)) {
                                    switch (ad_type) {
                                        // The store is checked again here, at response time: if it
                                        // is still empty, the listener receives the fresh result
                                        // and it is stored without an image preload; if it is
                                        // filled, the listener already received it in
                                        // executeRequest, so the result only replaces the store
                                        // and preloads the first image.
                                        case 5:
                                            String fullScreenCacheResult = CachePrefs.getInstance().getString(EncoderUtil.EncoderByAlgorithm(placementId));
                                            AdLogger.getInstance().d("AdServerRequest", "response = " + result);
                                            if (TextUtils.isEmpty(fullScreenCacheResult)) {
                                                AdLogger.getInstance().d("AdServerRequest", "first time request full screen ads");
                                                cached = false;
                                                if (listener != null) {
                                                    listener.onServerRequestSuccess(statusCode, result, AdServerRequest.this);
                                                }
                                                cacheResponse(result, false);
                                            } else {
                                                AdLogger.getInstance().d("AdServerRequest", "sync with service");
                                                cacheResponse(result, true);
                                            }
                                            break;
                                        default:
                                            // Nothing happens without a listener, not even the
                                            // counter reset below.
                                            if (listener != null) {
                                                AdLogger.getInstance().d("AdServerRequest", "response = " + result.trim());
                                                // Resets the per-placement counter that
                                                // loadFromCache increases on each serve from the
                                                // store; this key is the raw placement id with no
                                                // separator or encoding.
                                                AdSpUtil.getInstance().remove("cache_num" + placementId);//从服务器请求数据，第一次需要将缓存次数状态值重置
                                                cached = false;
                                                listener.onServerRequestSuccess(statusCode, result, AdServerRequest.this);
                                            }
                                            break;
                                    }
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, String result, Throwable t) {
                                // Server errors are forwarded with their status code and body.
                                AdLogger.getInstance().e("AdServerRequest", "error statusCode:=" + statusCode + " error message = " + t.getMessage());
                                if (listener != null) {
                                    listener.onServerRequestFailure(statusCode, result, t);
                                }
                            }
                        });
            }
        } catch (Exception e) {
            // Covers failures in building, serializing or starting the request; the listener sees
            // code -101 and the exception message.
            AdLogger.getInstance().e("AdServerRequest", e.getMessage());
            if (listener != null) {
                listener.onServerRequestFailure(new TAdError(-101, e.getMessage()));
            }
        }
    }

    /**
     * Parses the stored string against the last built Request, or builds one when none exists yet,
     * which also sets the request field. With at least one item it reports start code "1", counts
     * the serve, fires offline cache requests, and delivers the string. With no items or no string
     * it falls back to requestFromServer. Exceptions are only printed.
     */
    private void loadFromCache() {
        try {
            String cacheResult = CachePrefs.getInstance().getString(EncoderUtil.EncoderByAlgorithm(placementId));
            if (!TextUtils.isEmpty(cacheResult)) {
                Response response = JsonUtil.parseResponse(Tson.fromJson(cacheResult, AdBean.class),
                        getRequest() != null ? getRequest() : buildRequest());
                if (response != null && response.getAdItems() != null && response.getAdItems().size() > 0) {
                    if (listener != null) {
                        listener.onServerRequestStart("1");
                    }
                    List<AdItem> adItems = response.getAdItems();
                    // The count is kept as a string with default "0", so the first serve writes
                    // "1" and the next writes "2"; a non-numeric value would throw into the catch
                    // below.
                    String cacheNum = AdSpUtil.getInstance().getString("cache_num" + placementId, "0");
                    AdSpUtil.getInstance().putString("cache_num" + placementId, Integer.parseInt(cacheNum) + 1 + "");
                    for (AdItem item : adItems) {
                        if (item != null) {
                            // Each item with a third-party cache URL gets its own
                            // OfflineCacheRequest, and only while the network check passes.
                            if (!TextUtils.isEmpty(placementId) && !TextUtils.isEmpty(item.getThird_cache_url())) {
                                if (NetUtil.checkNetworkState()) {
                                    OfflineCacheRequest cacheRequest = new OfflineCacheRequest()
                                            .setUrl(item.getThird_cache_url())
                                            .setPlacementid(placementId);
                                    cacheRequest.setParams(cacheRequest.getDeviceParams());
                                    cacheRequest.netRequestPreExecute();
                                }
                            }
                        }
                    }
                    if (listener != null) {
                        cached = true;//表示从缓存中取的广告数据
                        listener.onServerRequestSuccess(cacheResult, AdServerRequest.this);
                    }
                } else {
                    requestFromServer();
                }
            } else {
                requestFromServer();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Last Request produced by buildRequest; it is null until the first build and is replaced on
     * every build.
     */
    private Request request;

    public Request getRequest() {
        return request != null ? request : null;
    }

    /**
     * The id is the SHA-1 of Android id + GAID + placement id + current millis, so builds in
     * different milliseconds get different ids. App, device, impression, regs, test 0 and an empty
     * ext are filled in that order, and the result is kept in the request field.
     */
    private Request buildRequest() {// 构造请求对象
        final String gaid = DeviceInfo.getGAId();
        final String androidID = DeviceInfo.getAndroidID();
        final long timeStamp = System.currentTimeMillis();
        String id = androidID + gaid + placementId + timeStamp;
        request = new Request();
        request.setId(EncoderUtil.EncoderByAlgorithm(id, "SHA-1"));
        // 设置App信息
        request.setApp(buildAppBean());
        // 设置设备信息
        request.setDevice(buildDeviceBean());
        // 设置广告位信息
        request.setImp(buildImpList());
        // 设置隐私相关信息
        request.setRegs(buildRegsBean());

        request.setTest(0);
        //ext 数据
        request.setExt(new ExtBean());
        AdLogger.getInstance().d("AdServerRequest", "request: = " + request.toString());
        return request;

    }

    /**
     * The SDK type is sent as an empty string.
     */
    private AppBean buildAppBean() {
        AppBean appBean = new AppBean();
        appBean.setId(TAdManager.getAppid());
        appBean.setName(AppUtil.getAppName());
        appBean.setBundle(AppUtil.getPkgName());
        AppBean.Ext appext_bean = new AppBean.Ext();
        appext_bean.setSdk_version("3.2.21");
        appext_bean.setSdk_type("");
        appBean.setExt(appext_bean);
        return appBean;
    }

    /**
     * The country/carrier code prefers the IMSI and falls back to the SIM operator when the IMSI
     * is empty. The device type is 2 for a pad and 1 otherwise, and the IMEI is sent in the ifa
     * field.
     */
    private DeviceBean buildDeviceBean() {
        DeviceBean device_bean = new DeviceBean();
        if (!TextUtils.isEmpty(DeviceInfo.getIMSI())) {
            device_bean.setCccode(DeviceInfo.getIMSI());
        } else {
            device_bean.setCccode(DeviceInfo.getSimOperator());
        }

        device_bean.setDidmd5(DeviceUtil.getDidMd5());// 表示获得设备唯一ID，
        device_bean.setDevicetype(DeviceInfo.isPad() ? 2 : 1); // 1 手机
        device_bean.setMake(Build.MANUFACTURER);
        device_bean.setModel(Build.MODEL);

        device_bean.setIfa(DeviceInfo.getIMEI());
        device_bean.setW(ScreenUtil.getWinWidth());
        device_bean.setH(ScreenUtil.getWinHeight());
        device_bean.setLanguage(DeviceUtil.getLocale());
        device_bean.setOs("Android");
        device_bean.setOsv(Build.VERSION.RELEASE);
        device_bean.setPpi(ScreenUtil.getDensityDpi());
        // Integer division truncates: 480 dpi gives 3, 240 dpi gives 1, and 120 dpi gives 0.
        device_bean.setPxratio(ScreenUtil.getDensityDpi() / 160);
        device_bean.setUa(UserAgentUtil.getUserAgent());
        device_bean.setConnectiontype(NetworkAdUtil.getNetworkCode());

        DeviceBean.Geo geo = new DeviceBean.Geo();
        // A new tracker is created for each build; latitude and longitude are narrowed from double
        // to float.
        GpsTracker tracker = new GpsTracker();
        geo.setLat((float) tracker.getLatitude());
        geo.setLon((float) tracker.getLongitude());
        geo.setCity(tracker.getLocality());
        geo.setCountry(tracker.getCountryCode());
        geo.setRegion(tracker.getAdminArea());
        geo.setAccuracy(tracker.getAccuracy());
        geo.setType(tracker.getType());
        device_bean.setGeo(geo);
        DeviceBean.Ext devext_bean = new DeviceBean.Ext();
        devext_bean.setBundle(Build.BRAND);
        devext_bean.setBrand(Build.BRAND);
        devext_bean.setAndroid_id(DeviceInfo.getAndroidID());
        devext_bean.setGaid(DeviceInfo.getGAId());
        devext_bean.setOrientation(ScreenUtil.getScreenOrientation());
        devext_bean.setLocale(DeviceUtil.getLocaleInfo());
        device_bean.setExt(devext_bean);
        return device_bean;
    }

    /**
     * 构建广告位信息列表
     */
    private List<ImpBean> buildImpList() {
        // Always returns a one-element list whose impression id is requestSeq. Its ext carries the
        // placement, ad count, type and sizes for every ad_type, including types that get no
        // banner or native part.
        List<ImpBean> imp_bean_list = new ArrayList<ImpBean>();

        ImpBean impBean = new ImpBean();
        impBean.setId(requestSeq + "");
        switch (ad_type) {
            case 1:
            case 2:
                // 构建banner对象
                ImpBean.Banner banner = new ImpBean.Banner();
                int bannerId;
                // The class lock matches the static counter, since requests on different pool
                // threads can build at the same time.
                synchronized (AdServerRequest.class) {
                    bannerId = ++bannerCounter;
                }
                banner.setId(bannerId + "");
                impBean.setBanner(banner);
                break;
            case 3:
            case 4:
                // Native version "1.1" with the asset list built below.
                NativeBean nativeBean = new NativeBean();
                nativeBean.setVer("1.1");
                //构造Assets
                List<NativeBean.AssetsBean> assets_bean_list = buildAssetsList();
                nativeBean.setAssets(assets_bean_list);

                impBean.setNative(nativeBean);
                break;
            default:
                break;
        }
        ImpBean.Ext ext = new ImpBean.Ext();
        ext.setSlot_id(placementId);
        ext.setAds(ads);
        ext.setAd_type(ad_type);//广告类型
        ext.setAdw(adWidth);//根据外部设置值决定
        ext.setAdh(adHeight);//根据外部设置值决定
        impBean.setExt(ext);

        imp_bean_list.add(impBean);
        return imp_bean_list;
    }


    /**
     * Returns six required assets in fixed order: images of types 1, 3 and 4, a title, and data of
     * types 2 and 10. Types other than 3 and 4 get an empty list. Ids come from the instance's
     * assetCounter, which is never reset, so a first build gets ids 1 to 6 and a second build on
     * the same instance gets 7 to 12.
     */
    private List<NativeBean.AssetsBean> buildAssetsList() {
        List<NativeBean.AssetsBean> assets_bean_list = new ArrayList<NativeBean.AssetsBean>();
        switch (ad_type) {
            case 3:
            case 4:
                assets_bean_list.add(buildImgAsset(1));
                assets_bean_list.add(buildImgAsset(3));
                assets_bean_list.add(buildImgAsset(4));
                assets_bean_list.add(buildTitleAsset());// 标题
                assets_bean_list.add(buildDataAsset(2));
                assets_bean_list.add(buildDataAsset(10));

                break;
            default:
                break;
        }
        return assets_bean_list;
    }

    /**
     * Image assets differ only in the type number passed in.
     */
    private NativeBean.AssetsBean buildImgAsset(int format_type) {
        NativeBean.AssetsBean assetsBean = new NativeBean.AssetsBean();
        assetsBean.setId(++assetCounter);
        assetsBean.setRequired(1);//必须请求
        NativeBean.AssetsBean.ImgBean imgBean = new NativeBean.AssetsBean.ImgBean();
        imgBean.setType(format_type);// 图片类型
        assetsBean.setImg(imgBean);
        return assetsBean;
    }

    private NativeBean.AssetsBean buildTitleAsset() {
        NativeBean.AssetsBean assetsBean = new NativeBean.AssetsBean();
        assetsBean.setId(++assetCounter);
        assetsBean.setRequired(1);//必须请求
        NativeBean.AssetsBean.TitleBean titleBean = new NativeBean.AssetsBean.TitleBean();
        assetsBean.setTitle(titleBean);
        return assetsBean;
    }

    /**
     * Data assets differ only in the type number passed in.
     */
    private NativeBean.AssetsBean buildDataAsset(int type) {
        NativeBean.AssetsBean assetsBean = new NativeBean.AssetsBean();
        assetsBean.setId(++assetCounter);
        assetsBean.setRequired(1);//必须请求
        NativeBean.AssetsBean.DataBean dataBean = new NativeBean.AssetsBean.DataBean();
        dataBean.setType(type);
        assetsBean.setData(dataBean);
        return assetsBean;
    }

    /**
     * The coppa flag is always sent as 1.
     */
    private RegsBean buildRegsBean() {
        RegsBean regs_bean = new RegsBean();
        regs_bean.setCoppa(1);
        return regs_bean;
    }
}
