package com.velsatec.xcloud.ad;

/**
 * 广告池 对外接口
 */
public interface AdPool {

    /**
     * 请求广告
     *
     * @param slotId 广告位id
     * @param type   广告类型
     */
    void requestAd(String slotId, ADType type);


    /**
     * 广告加载
     *
     * @param adLoadCallback
     * @param delayMillis
     */
    void loadAd(AdLoadCallback adLoadCallback, int delayMillis);


    /**
     * 释放
     */
    void destroy();
}
