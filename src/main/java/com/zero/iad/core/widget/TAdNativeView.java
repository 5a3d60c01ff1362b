/*
 * Hosts one native ad in this layout: AdMob app-install and content ads are wrapped in the
 * matching AdMob native ad view, while Facebook and self-served ads are added as the caller's own
 * view. Per-source flags read from AdSpUtil during wrapAdView decide whether an AdChoices image is
 * laid over the top-left corner, and a Facebook ad passed with its TAdNative also gets a Facebook
 * AdChoicesView in the top-right corner. addNativeAdView must come before the register methods,
 * which check hasNativeAd and dispatch on nativeAdView.
 */
package com.zero.iad.core.widget;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.facebook.ads.AdChoicesView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdView;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.zero.iad.core.R;
import com.zero.iad.core.ad.TAdNative;
import com.zero.iad.core.bean.TAdError;
import com.zero.iad.core.bean.TAdNativeInfo;
import com.zero.iad.core.constants.AdSource;
import com.zero.iad.core.http.callback.DrawableResponseListener;
import com.zero.iad.core.http.request.DownLoadRequest;
import com.zero.iad.core.http.request.RequestBase;
import com.zero.iad.core.utils.AdLogger;
import com.zero.iad.core.utils.AdSpUtil;

import pl.droidsonroids.gif.GifImageView;

public class TAdNativeView extends RelativeLayout {

    /**
     * AdMob wrapper for the current ad, or null when the current source is not an AdMob kind, in
     * which case the register methods do nothing.
     */
    private NativeAdView nativeAdView;
    private boolean hasNativeAd = false;
    /**
     * Written by wrapAdView and read by addNativeAdView right after, so it only describes the
     * latest ad.
     */
    private boolean showAdChoices = false;

    public TAdNativeView(Context context) {
        this(context, null);
    }

    public TAdNativeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TAdNativeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private View wrapAdView(View view, TAdNativeInfo info) {
        if (info == null) {
            throw new IllegalStateException("TAdNativeInfo is null");
        }

        if (view == null) {
            throw new IllegalStateException("ViewGroup can not be null.");
        }

        AdSource source =  info.getSource();
        // Reset first so a flag from the previous ad does not carry over when no branch below sets
        // it.
        showAdChoices = false;
        try {
            // Each source has its own stored int key, "admob", "fan" or "self", read with a
            // default of 0; only the value 1 turns the overlay on.
            int admob = AdSpUtil.getInstance().getInt("admob", 0);


            if (AdSource.AD_ADMOB_APP_INSTALL == source) {
                showAdChoices = admob == 1;
                // Unlike TAdNativeClean, the inflated wrapper keeps its layout's own height; the
                // caller's view becomes its only child.
                nativeAdView = (NativeAppInstallAdView) (((LayoutInflater) getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.google_native_app_install_ad_view, this, false));
                nativeAdView.removeAllViews();
                nativeAdView.addView(view);
                AdLogger.getLogger().e("TAdNativeView", "admob install view");
                return nativeAdView;
            } else if (AdSource.AD_ADMOB_CONTENT == source) {
                showAdChoices = admob == 1;
                // Inflates this view's content-ad layout, which differs from the one
                // TAdNativeClean uses.
                nativeAdView = (NativeContentAdView) (((LayoutInflater) getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.google_native_content_ad_view, this, false));
                nativeAdView.removeAllViews();
                nativeAdView.addView(view);
                AdLogger.getLogger().d("TAdNativeView", "admob content view");
                return nativeAdView;
            } else if (AdSource.AD_FAN == source) {
                int isFan = AdSpUtil.getInstance().getInt("fan", 0);
                showAdChoices = isFan == 1;
            } else if (AdSource.AD_SELF == source) {
                int isSelf = AdSpUtil.getInstance().getInt("self", 0);
                showAdChoices = isSelf == 1;
            }
            // Reached for the two non-AdMob sources and for any other source, which keeps
            // showAdChoices false.
            return view;
        } catch (Exception e) {
            // After any exception in the block above, the overlay is dropped and all three stored
            // flags are removed, so later reads fall back to 0; the caller's view is returned
            // unwrapped.
            showAdChoices = false;
            AdSpUtil.getInstance().remove("fan");
            AdSpUtil.getInstance().remove("admob");
            AdSpUtil.getInstance().remove("self");
            e.printStackTrace();
            AdLogger.getLogger().d("TAdNativeView", "get native view is error");
            return view;
        }

    }

    private void addAdChoicesIcon(){
        // Uses the ad_choices drawable; it is added after the ad view, so this RelativeLayout
        // draws it on top, pinned to the top-left corner.
        ImageView imageView = new ImageView(getContext().getApplicationContext());
        imageView.setImageBitmap(BitmapFactory.decodeResource(getContext().getApplicationContext().getResources(), R.drawable.ad_choices));
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        layoutParams.addRule(ALIGN_PARENT_LEFT,RelativeLayout.TRUE);
        addView(imageView,layoutParams);
    }

    public final void setHeadlineView(View headline) {
        if (!hasNativeAd) {
            throw new IllegalStateException("ViewGroup is null. " +
                    "Make sure your activity called TNativeAdView.addNativeAdView(ViewGroup, TAdNativeInfo) before.");
        }
        if (nativeAdView != null) {
            if (nativeAdView instanceof NativeAppInstallAdView) {
                ((NativeAppInstallAdView) nativeAdView).setHeadlineView(headline);
            } else if (nativeAdView instanceof NativeContentAdView) {
                ((NativeContentAdView) nativeAdView).setHeadlineView(headline);
            }
        }
    }

    public final void setCallToActionView(View callToAction) {
        if (!hasNativeAd) {
            throw new IllegalStateException("ViewGroup is null. " +
                    "Make sure your activity called TNativeAdView.addNativeAdView(ViewGroup, TAdNativeInfo) before.");
        }
        if (nativeAdView != null) {
            if (nativeAdView instanceof NativeAppInstallAdView) {
                ((NativeAppInstallAdView) nativeAdView).setCallToActionView(callToAction);
            } else if (nativeAdView instanceof NativeContentAdView) {
                ((NativeContentAdView) nativeAdView).setCallToActionView(callToAction);
            }
        }
    }

    /**
     * Unlike TAdNativeClean, a GONE view is still checked and registered, and null throws.
     */
    public final void setIconView(View iconView) {
        if (!hasNativeAd) {
            throw new IllegalStateException("ViewGroup cannot be null. " +
                    "Make sure your activity called TNativeAdView.addNativeAdView(ViewGroup, TAdNativeInfo) before.");
        }

        if (iconView == null) {
            throw new IllegalStateException("View cannot be null.");
        }

        if (nativeAdView != null) {
            // Content ads carry a logo rather than an icon, so there the icon view is registered
            // as the logo.
            if (nativeAdView instanceof NativeAppInstallAdView) {
                ((NativeAppInstallAdView) nativeAdView).setIconView(iconView);
            } else if (nativeAdView instanceof NativeContentAdView) {
                ((NativeContentAdView) nativeAdView).setLogoView(iconView);
            }
        }
    }

    /**
     * Clears, fills and registers a GIF-capable icon view in one call; registration happens at
     * once, before any download finishes.
     */
    public final void setIconView(final GifImageView iconView, TAdNativeInfo info) {
        if (!hasNativeAd) {
            throw new IllegalStateException("ViewGroup cannot be null. " +
                    "Make sure your activity called TNativeAdView.addNativeAdView(ViewGroup, TAdNativeInfo) before.");
        }

        if (iconView == null) {
            throw new IllegalStateException("View cannot be null.");
        }

        if (info == null) {
            throw new IllegalStateException("TAdNativeInfo cannot be null.");
        }
        // Cleared first so a reused view does not keep the previous ad's icon while the download
        // runs or when this ad has none.
        iconView.setImageDrawable(null);
        TAdNativeInfo.Icon icon = info.getIcon();
        if (icon != null) {
            if (icon.getIconDrawable() != null) {
                iconView.setImageDrawable(icon.getIconDrawable());
            } else if (!TextUtils.isEmpty(icon.getIconUrl())) {
                // The result arrives asynchronously; a null drawable or a failure leaves the view
                // empty but visible, whereas TAdNativeClean hides it.
                new DownLoadRequest().setListener(new DrawableResponseListener() {
                    @Override
                    public void onRequestSuccess(int i, Drawable drawable, RequestBase baseRequest) {
                        if (drawable != null) {
                            AdLogger.getLogger().d("TAdNativeView", "download icon Success.");
                            iconView.setImageDrawable(drawable);
                        }
                    }

                    @Override
                    protected void onRequestError(TAdError adError) {
                        AdLogger.getLogger().e("TAdNativeView", "download icon failed.");
                    }
                }).setUrl(icon.getIconUrl()).netRequestPreExecute();
            }
        }

        if (nativeAdView != null) {
            if (nativeAdView instanceof NativeAppInstallAdView) {
                ((NativeAppInstallAdView) nativeAdView).setIconView(iconView);
            } else if (nativeAdView instanceof NativeContentAdView) {
                ((NativeContentAdView) nativeAdView).setLogoView(iconView);
            }
        }
    }

    public final void setBodyView(View bodyView) {
        if (!hasNativeAd) {
            throw new IllegalStateException("ViewGroup is null. " +
                    "Make sure your activity called TNativeAdView.addNativeAdView(ViewGroup, TAdNativeInfo) before.");
        }
        if (nativeAdView != null) {
            if (nativeAdView instanceof NativeAppInstallAdView) {
                ((NativeAppInstallAdView) nativeAdView).setBodyView(bodyView);
            } else if (nativeAdView instanceof NativeContentAdView) {
                ((NativeContentAdView) nativeAdView).setBodyView(bodyView);
            }
        }
    }

    public final void setImageView(final View imageView) {
        if (!hasNativeAd) {
            throw new IllegalStateException("ViewGroup is null. " +
                    "Make sure your activity called TNativeAdView.addNativeAdView(ViewGroup, TAdNativeInfo) before.");
        }

        if (imageView == null) {
            throw new IllegalStateException("View cannot be null.");
        }

        if (nativeAdView != null) {
            if (nativeAdView instanceof NativeAppInstallAdView) {
                ((NativeAppInstallAdView) nativeAdView).setImageView(imageView);
            } else if (nativeAdView instanceof NativeContentAdView) {
                ((NativeContentAdView) nativeAdView).setImageView(imageView);
            }
        }
    }

    /**
     * Same flow as the icon variant, for the main image: clear, fill from the drawable or URL,
     * then register with the wrapper.
     */
    public final void setImageView(final GifImageView imageView, TAdNativeInfo info) {
        if (!hasNativeAd) {
            throw new IllegalStateException("ViewGroup is null. " +
                    "Make sure your activity called TNativeAdView.addNativeAdView(ViewGroup, TAdNativeInfo) before.");
        }

        if (imageView == null) {
            throw new IllegalStateException("View cannot be null.");
        }

        if (info == null) {
            throw new IllegalStateException("TAdNativeInfo cannot be null.");
        }
        imageView.setImageDrawable(null);
        TAdNativeInfo.Image image = info.getImage();
        if (image != null) {
            if (image.getDrawable() != null) {
                imageView.setImageDrawable(image.getDrawable());
            } else if (!TextUtils.isEmpty(image.getUrl())) {
                new DownLoadRequest().setListener(new DrawableResponseListener() {
                    @Override
                    public void onRequestSuccess(int i, Drawable drawable, RequestBase baseRequest) {
                        if (drawable != null) {
                            AdLogger.getLogger().d("TAdNativeView", "download Image Success.");
                            imageView.setImageDrawable(drawable);
                        }
                    }

                    @Override
                    protected void onRequestError(TAdError adError) {
                        AdLogger.getLogger().e("TAdNativeView", "download Image failed.");
                    }
                }).setUrl(image.getUrl()).netRequestPreExecute();
            }
        }

        if (nativeAdView != null) {
            if (nativeAdView instanceof NativeAppInstallAdView) {
                ((NativeAppInstallAdView) nativeAdView).setImageView(imageView);
            } else if (nativeAdView instanceof NativeContentAdView) {
                ((NativeContentAdView) nativeAdView).setImageView(imageView);
            }
        }
    }

    /**
     * Passes no TAdNative, so a Facebook ad added this way does not get the Facebook
     * AdChoicesView.
     */
    public void addNativeAdView(View view, TAdNativeInfo info){
        this.addNativeAdView(view, info, null);
    }

    public void addNativeAdView(View view, TAdNativeInfo info, TAdNative tAdNative) {
        // Set before any step can fail, so it stays true even if wrapping throws.
        hasNativeAd = true;
        // Hidden while the children are swapped; this class never makes it visible again, so the
        // caller has to.
        setVisibility(GONE);
        // Destroys the previous AdMob wrapper, releasing the ad it held, before it is replaced.
        if (getChildAt(0) instanceof NativeAdView){
            ((NativeAdView) (getChildAt(0))).destroy();
        }

        // Only the reference is dropped; the old wrapper keeps its children until the parent check
        // below or removeAllViews clears them.
        if (null != nativeAdView){
            nativeAdView = null;
        }
        // Detaches the caller's view by clearing every child of its current parent, not just this
        // view; if that parent is this layout, the previous overlays go too.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeAllViews();
        }
        View wrappedView = wrapAdView(view, info);

        if (null != wrappedView) {
            // For the two AdMob sources, info.getObject() must be an AdMob NativeAd, otherwise
            // this cast throws ClassCastException.
            if (wrappedView instanceof NativeAdView) {
                ((NativeAdView) wrappedView)
                        .setNativeAd((NativeAd) info.getObject());
            }
        }

        if (null != wrappedView) {
            // Removes the previous ad and any overlays, keeping the new ad view at index 0, where
            // the destroy check above looks for it next time.
            removeAllViews();
            addView(wrappedView);
            AdLogger.getLogger().d("TAdNativeView", "add view");

            // Overlays are added after the ad view so they draw above it.
            if (showAdChoices) {
                addAdChoicesIcon();
            }

            // Needs a TAdNative whose getNativeAd is a Facebook NativeAd; when the "fan" flag is
            // also 1, both the top-left image and this top-right view appear.
            if (info.getSource() == AdSource.AD_FAN
                    && tAdNative != null
                    && tAdNative.getNativeAd() != null
                    && tAdNative.getNativeAd() instanceof com.facebook.ads.NativeAd) {
                // The AdChoicesView sits inside its own LinearLayout, and that holder carries the
                // top-right RelativeLayout rules.
                LinearLayout adChoices = new LinearLayout(getContext());
                AdChoicesView adChoicesView = new AdChoicesView(getContext(), (com.facebook.ads.NativeAd) tAdNative.getNativeAd() , true);
                LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                layoutParams.addRule(ALIGN_PARENT_RIGHT,RelativeLayout.TRUE);
                addView(adChoices, layoutParams);
                adChoices.addView(adChoicesView);
            }
        }

    }
}
