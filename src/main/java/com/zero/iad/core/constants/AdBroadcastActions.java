/*
 * Holds three broadcast action strings, each built by putting the app package name before a fixed
 * suffix. They stay null until initActions runs, so initActions must be called before any of them
 * is read.
 */
package com.zero.iad.core.constants;

import com.transsion.core.utils.AppUtil;

public class AdBroadcastActions {


    /**
     * 插页广告动作广播
     */
    public static String interstitialAdAction;

    /**
     * 插页广告展示广播
     */
    public static String interstitialShowAction;

    /**
     * 插页广告错误广播
     */
    public static String interstitialErrorAction;


    /**
     * 以应用包名为前缀初始化广播 action
     */
    public static void initActions() {
        interstitialAdAction = AppUtil.getPkgName() + ".interstitialad_action";
        interstitialShowAction = AppUtil.getPkgName() + ".intersad_show";
        interstitialErrorAction = AppUtil.getPkgName() + ".intersad_error";
    }

}
