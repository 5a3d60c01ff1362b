/*
 * Maps an ad type id string to the Activity class that shows it and the close-action string paired
 * with that Activity. getActivityInfo builds a new AdShowTarget on each call from a fixed switch,
 * so the whole table lives in code. Several ids share one target, with the 9xxx and 8xxx forms of
 * the same common layout mapping identically. Any id that is not listed gives null, so callers
 * must check the result before using it.
 */
package com.android.core.stormui.factory;

import com.android.core.stormui.native_ad.activity.dialog.CommonDialogType1;
import com.android.core.stormui.native_ad.activity.dialog.CommonDialogType2;
import com.android.core.stormui.native_ad.activity.dialog.CommonDialogType3;
import com.android.core.stormui.native_ad.activity.dialog.CommonDialogType4;
import com.android.core.stormui.native_ad.activity.dialog.FootBall1DialogActivityAdShow;
import com.android.core.stormui.native_ad.activity.dialog.GoBattertyDialogActivityAdShow;
import com.android.core.stormui.native_ad.activity.dialog.ImoDialogActivityAdShow;
import com.android.core.stormui.native_ad.activity.dialog.TukoType2DialogActivityAdShow;
import com.android.core.stormui.native_ad.activity.dialog.UC1DialogActivityAdShow;
import com.android.core.stormui.native_ad.activity.dialog.Xender2DialogActivityAdShow;
import com.android.core.stormui.native_ad.activity.dialog.YenType2DialogActivityAdShow;
import com.android.core.stormui.native_ad.activity.upward.CommonUpwardActivityAdShow;

public class AdShowActivityMapper {
    /**
     * Both fields are set only by the constructor and exposed only through getters, so a target
     * does not change once built; either field holds null if null is passed.
     */
    public static class AdShowTarget {
        private Class<?> activityClass;
        private String closeAction;

        public AdShowTarget(Class<?> activityClass, String closeAction) {
            this.activityClass = activityClass;
            this.closeAction = closeAction;
        }

        public Class<?> getActivityClass() {
            return activityClass;
        }

        public String getCloseAction() {
            return closeAction;
        }
    }

    /**
     * Matching is exact string equality, so " 1001" does not match "1001". A null adType throws
     * NullPointerException, because a String switch calls hashCode first. Ids that the view
     * factory accepts but this switch lacks, such as "9005" or "301", give null here.
     */
    public AdShowTarget getActivityInfo(String adType) {
        AdShowTarget target = null;
        switch (adType) {
            case "9001":
            case "9002":
            case "9003":
            case "9004":
            case "8001":
            case "8002":
            case "8003":
            case "8004":
                // All eight upward ids share one Activity and one close action, so a change here
                // affects every one of them.
                target = new AdShowTarget(CommonUpwardActivityAdShow.class, "common_upward_ad_show_activity_close");
                break;
            case "201":
                target = new AdShowTarget(UC1DialogActivityAdShow.class, "uc_type1_ad_show_activity_close");
                break;
            case "401":
                target = new AdShowTarget(FootBall1DialogActivityAdShow.class, "football_type1_ad_show_activity_close");
                break;
            case "602":
            case "702":
                target = new AdShowTarget(TukoType2DialogActivityAdShow.class, "tuko_type2_ad_show_activity_close");
                break;
            case "802":
                target = new AdShowTarget(YenType2DialogActivityAdShow.class, "yen_type2_ad_show_activity_close");
                break;
            case "1001":
                target = new AdShowTarget(ImoDialogActivityAdShow.class, "imo_ad_show_activity_close");
                break;
            case "1101":
                target = new AdShowTarget(GoBattertyDialogActivityAdShow.class, "go_batterty_ad_show_activity_close");
                break;
            case "1201":
                target = new AdShowTarget(Xender2DialogActivityAdShow.class, "xender_type2_ad_show_activity_close");
                break;
            // For example, "8011" falls through to this case and gives CommonDialogType1 with
            // common_type1_ad_show_activity_close, the same target as "9011".
            case "9011":
            case "8011":
                target = new AdShowTarget(CommonDialogType1.class,"common_type1_ad_show_activity_close");

                break;

            case "9012":

            case "8012":
                target = new AdShowTarget(CommonDialogType2.class,"common_type2_ad_show_activity_close");

                break;
            case "9013":
            case "8013":
                target = new AdShowTarget(CommonDialogType3.class,"common_type3_ad_show_activity_close");

                break;
            case "9014":

            case "8014":
                target = new AdShowTarget(CommonDialogType4.class,"common_type4_ad_show_activity_close");

                break;
        }
        return target;
    }
}
