/*
 * Creates the NativeAdWindow implementation for an ad type id and passes the caller's Context to
 * the chosen class's constructor. Each call returns a new instance, so nothing is cached or shared
 * between callers. Many ids map to the same class: the 9xxx and 8xxx forms of a common layout
 * resolve to one type, and the ids "001" through "102" share a single upward view. Ids missing
 * from the switch give null, and the caller must handle that before showing anything.
 */
package com.android.core.stormui.factory;

import android.content.Context;

import com.android.core.stormui.banner.BannerView;
import com.android.core.stormui.banner.ImageBannerView;
import com.android.core.stormui.banner.TopBannerView;
import com.android.core.stormui.banner.TopImageBannerView;
import com.android.core.stormui.native_ad.window.NativeAdWindow;
import com.android.core.stormui.native_ad.dialog.CommonType4Dialog;
import com.android.core.stormui.native_ad.dialog.FootBall1Dialog;
import com.android.core.stormui.native_ad.dialog.GoBatteryDialog;
import com.android.core.stormui.native_ad.dialog.ImoDialog;
import com.android.core.stormui.native_ad.dialog.TukoType2Dialog;
import com.android.core.stormui.native_ad.dialog.Type1Dialog;
import com.android.core.stormui.native_ad.dialog.Type2Dialog;
import com.android.core.stormui.native_ad.dialog.Type3Dialog;
import com.android.core.stormui.native_ad.dialog.UcType1DialogAdView;
import com.android.core.stormui.native_ad.dialog.Xender2DialogAdView;
import com.android.core.stormui.native_ad.dialog.Yen2DialogAdView;
import com.android.core.stormui.native_ad.downward.FootballType3DownwardAdView;
import com.android.core.stormui.native_ad.downward.JiJiDownwardAdView;
import com.android.core.stormui.native_ad.downward.SelfDownwardWindAd;
import com.android.core.stormui.native_ad.upward.ChromeUpwardWindAd;
import com.android.core.stormui.native_ad.upward.CommonUpward5WindAd;
import com.android.core.stormui.native_ad.upward.CommonUpwardWindAd;
import com.android.core.stormui.native_ad.upward.FunnyVideoUpwardAdView;
import com.android.core.stormui.native_ad.upward.TukoType1UpwardAdView;
import com.android.core.stormui.native_ad.upward.Uc2UpwardAdView;
import com.android.core.stormui.native_ad.upward.Yen1UpwardAdView;

public class AdViewFactory {
    /**
     * Ids are compared as whole strings, so leading zeros count: "001" gives ChromeUpwardWindAd
     * while "1001" gives ImoDialog. A null adType throws NullPointerException at the switch before
     * any view is built.
     */
    public NativeAdWindow createAdView(String adType, Context context) {
        NativeAdWindow view = null;
        switch (adType) {
            // "9902" and "901" both give the image banner, while "9901" gives the plain banner.
            case "9902":
            case "901":
                view = new ImageBannerView(context);

                break;
            case "9901":
                view = new BannerView(context);
                break;
            case "001":
            case "002":
            case "003":
            case "101":
            case "102":
                view = new ChromeUpwardWindAd(context);
                break;
            case "301":
                view = new JiJiDownwardAdView(context);
                break;
            // The same id picks FootBall1DialogActivityAdShow in AdShowActivityMapper, so both
            // tables must be edited together when this id changes.
            case "401":
                view = new FootBall1Dialog(context);
                break;
            case "403":
                view = new FootballType3DownwardAdView(context);
                break;
            case "501":
                view = new FunnyVideoUpwardAdView(context);
                break;
            case "802":
                view = new Yen2DialogAdView(context);
                break;
            case "801":
                view = new Yen1UpwardAdView(context);
                break;
            case "701":
            case "601":
                view = new TukoType1UpwardAdView(context);
                break;
            case "702":
            case "602":
                view = new TukoType2Dialog(context);
                break;
            case "202":
                view = new Uc2UpwardAdView(context);
                break;
            case "201":
                view = new UcType1DialogAdView(context);
                break;
            case "1101":
                view = new GoBatteryDialog(context);
                break;
            case "1001":
                view = new ImoDialog(context);
                break;
            case "1201":
                view = new Xender2DialogAdView(context);
                break;
            // The top banners "9031" and "9032" repeat the plain-versus-image split of "9901" and
            // "9902".
            case "9031":
                view = new TopBannerView(context);
                break;
            case "9032":
                view = new TopImageBannerView(context);
                break;
            case "9001":
            case "9002":
            case "9003":
            case "9004":
            case "8001":
            case "8003":
            case "8002":
            case "8004":
                view = new CommonUpwardWindAd(context);
                break;
            // "9005" and "9006" get their own upward class, separate from the one used for "9001"
            // through "9004".
            case "9005":
            case "9006":
                view = new CommonUpward5WindAd(context);
                break;
            case "9012":
            case "8012":
                view = new Type2Dialog(context);
                break;
            case "9013":
            case "8013":
                view = new Type3Dialog(context);
                break;
            case "9014":
            case "8014":
                view = new CommonType4Dialog(context);
                break;
            case "9021":
            case "9022":
                view = new SelfDownwardWindAd(context);
                break;
            // Case order does not matter in a switch, so "9011" still resolves here even though it
            // is listed last.
            case "9011":
            case "8011":
                view = new Type1Dialog(context);
                break;
        }
        return view;
    }
}
