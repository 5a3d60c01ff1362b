/*
 * Holds slot id strings for the ad positions 01 to 04, one for each of the three ad sources that
 * ADType names. Position 04 defines only two of them, so that position has no self slot. Callers
 * pass these strings as the slotId argument of AdPool.requestAd, together with the ADType that
 * matches the source.
 */
package com.velsatec.xcloud.ad;

/**
 * Only holds static final strings, so the class is never created for its state.
 */
public class Constant {

    /**
     * facebook 广告id
     */
    public static final String AD_01_FB_SLOT_ID = "YOUR_AD_01_FB_SLOT_ID";

    /**
     * admob 广告id
     */
    public static final String AD_01_ADMOB_SLOT_ID = "YOUR_AD_01_ADMOB_SLOT_ID";

    /**
     * 自家 广告id
     */
    public static final String AD_01_SELF_SLOT_ID = "YOUR_AD_01_SELF_SLOT_ID";


    /**
     * facebook 广告id
     */
    public static final String AD_02_FB_SLOT_ID = "YOUR_AD_02_FB_SLOT_ID";

    /**
     * admob 广告id
     */
    public static final String AD_02_ADMOB_SLOT_ID = "YOUR_AD_02_ADMOB_SLOT_ID";

    /**
     * 自家 广告id
     */
    public static final String AD_02_SELF_SLOT_ID = "YOUR_AD_02_SELF_SLOT_ID";

    /**
     * facebook 广告id
     */
    public static final String AD_03_FB_SLOT_ID = "YOUR_AD_03_FB_SLOT_ID";

    /**
     * admob 广告id
     */
    public static final String AD_03_ADMOB_SLOT_ID = "YOUR_AD_03_ADMOB_SLOT_ID";

    /**
     * 自家 广告id
     */
    public static final String AD_03_SELF_SLOT_ID = "YOUR_AD_03_SELF_SLOT_ID";


    /**
     * facebook 广告id
     */
    public static final String AD_04_FB_SLOT_ID = "YOUR_AD_04_FB_SLOT_ID";

    /**
     * admob 广告id
     */
    public static final String AD_04_ADMOB_SLOT_ID = "YOUR_AD_04_ADMOB_SLOT_ID";


}
