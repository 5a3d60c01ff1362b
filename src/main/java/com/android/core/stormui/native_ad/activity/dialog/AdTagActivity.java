/*
 * Reveals one of five optional ad tag views, choosing it from the style's tag position and styling
 * its background through AdViewStyler. Slots left null are skipped, so a subclass only needs to
 * bind the tag views its layout actually has.
 */
package com.android.core.stormui.native_ad.activity.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.android.core.stormui.data.AdStyle;
import com.android.core.stormui.utils.AdViewStyler;

public abstract class AdTagActivity extends Activity {
    /**
     * Five slots matching tag positions "1" to "5". A null slot is skipped quietly rather than
     * treated as an error.
     */
    protected TextView adTagView1, adTagView2, adTagView3, adTagView4, adTagView5;

    /**
     * Shows at most one tag per call. Position "3" makes adTagView3 visible, while any unmatched
     * value, such as "7" or "", falls back to slot 2. The position must be non-null, since a
     * string switch on null throws.
     */
    public void showAdTag(AdStyle adStyle) {
        switch (adStyle.getAdTagPosition()) {
            case "1":
                if (adTagView1 != null) {
                    adTagView1.setVisibility(View.VISIBLE);
                    AdViewStyler.applyTagBackground(adTagView1, adStyle);
                }
                break;
            case "2":
                if (adTagView2 != null) {
                    adTagView2.setVisibility(View.VISIBLE);
                    AdViewStyler.applyTagBackground(adTagView2, adStyle);
                }
                break;
            case "3":
                if (adTagView3 != null) {
                    adTagView3.setVisibility(View.VISIBLE);
                    AdViewStyler.applyTagBackground(adTagView3, adStyle);
                }
                break;
            case "4":
                if (adTagView4 != null) {
                    adTagView4.setVisibility(View.VISIBLE);
                    AdViewStyler.applyTagBackground(adTagView4, adStyle);
                }
                break;
            case "5":
                if (adTagView5 != null) {
                    adTagView5.setVisibility(View.VISIBLE);
                    AdViewStyler.applyTagBackground(adTagView5, adStyle);
                }
                break;
            default:
                if (adTagView2 != null) {
                    adTagView2.setVisibility(View.VISIBLE);
                    AdViewStyler.applyTagBackground(adTagView2, adStyle);
                }
                break;
        }
    }

}
