/*
 * Adds up to five optional tag text views to the animated ad dialog, one for each layout position,
 * and shows the one picked by the style's tag position. Subclasses assign whichever tag views
 * their layout contains while binding, then call showAdTag. Slots they leave unassigned stay null
 * and are skipped.
 */
package com.android.core.stormui.native_ad.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.android.core.stormui.data.AdStyle;
import com.android.core.stormui.utils.AdViewStyler;

public abstract class AdTagDialog extends AnimatedDialog {

    /**
     * Slots for positions "1" to "5". Each stays null unless a subclass finds it in its inflated
     * layout, so showAdTag checks for null before touching one.
     */
    protected TextView adTag1View;
    protected TextView adTag2View;
    protected TextView adTag3View;
    protected TextView adTag4View;
    protected TextView adTag5View;

    public AdTagDialog(Context context) {
        super(context);
    }

    /**
     * Maps the position string to one slot, makes that view visible and applies the style's tag
     * background through AdViewStyler. A call never hides a tag shown by an earlier call.
     * getAdTagPosition must not return null, because a switch on a null string throws.
     */
    public void showAdTag(AdStyle style) {
        switch (style.getAdTagPosition()) {
            case "1":
                if (adTag1View != null) {
                    adTag1View.setVisibility(View.VISIBLE);
                    AdViewStyler.applyTagBackground(adTag1View, style);
                }
                break;
            case "2":
                if (adTag2View != null) {
                    adTag2View.setVisibility(View.VISIBLE);
                    AdViewStyler.applyTagBackground(adTag2View, style);
                }
                break;
            case "3":
                if (adTag3View != null) {
                    adTag3View.setVisibility(View.VISIBLE);
                    AdViewStyler.applyTagBackground(adTag3View, style);
                }
                break;
            case "4":
                if (adTag4View != null) {
                    adTag4View.setVisibility(View.VISIBLE);
                    AdViewStyler.applyTagBackground(adTag4View, style);
                }
                break;
            case "5":
                if (adTag5View != null) {
                    adTag5View.setVisibility(View.VISIBLE);
                    AdViewStyler.applyTagBackground(adTag5View, style);
                }
                break;
            // Any other value, such as "0" or "", falls back to slot 2, exactly as "2" does.
            default:
                if (adTag2View != null) {
                    adTag2View.setVisibility(View.VISIBLE);
                    AdViewStyler.applyTagBackground(adTag2View, style);
                }
                break;
        }
    }
}
