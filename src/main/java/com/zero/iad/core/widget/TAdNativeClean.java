/*
 * Wraps a caller's ad layout in an AdMob native ad view chosen by the ad's source, keeps the
 * result as the only child of this layout, and lets the caller register headline, body,
 * call-to-action, icon and image views with that wrapper. addNativeAdView must run first: it sets
 * hasNativeAd, which the register methods check, and it replaces nativeAdView, which they dispatch
 * on. For sources other than the two AdMob kinds the caller's view is added unwrapped and the
 * register methods do nothing. filLIcon and fillImageView fill GifImageViews from the info,
 * downloading the drawable when only a URL is given.
 */
package com.zero.iad.core.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdView;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.zero.iad.core.R;
import com.zero.iad.core.bean.TAdError;
import com.zero.iad.core.bean.TAdNativeInfo;
import com.zero.iad.core.constants.AdSource;
import com.zero.iad.core.http.callback.DrawableResponseListener;
import com.zero.iad.core.http.request.DownLoadRequest;
import com.zero.iad.core.http.request.RequestBase;
import com.zero.iad.core.utils.AdLogger;

import pl.droidsonroids.gif.GifImageView;

public class TAdNativeClean extends RelativeLayout {

    /**
     * Current AdMob wrapper; null after addNativeAdView when the source is not an AdMob kind,
     * which turns the register methods into no-ops.
     */
    private NativeAdView nativeAdView;
    private Context mContext;
    /**
     * Set by addNativeAdView and never cleared in this class, so the checks only show that some ad
     * was added at least once.
     */
    private boolean hasNativeAd = false;
    /**
     * When true, the wrapper's inflated height becomes MATCH_PARENT; it is read at wrap time, so a
     * change only affects the next addNativeAdView.
     */
    private Boolean matchParent = false;

    public TAdNativeClean(Context context) {
        this(context, null);
    }

    public TAdNativeClean(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TAdNativeClean(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        // Only attributes actually set in XML appear among the indexes, so an absent matchParent
        // keeps the false default; the TypedArray is recycled once read.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TAdNativeCleanAttr);
        int n = a.getIndexCount();
        for (int i = 0; i < n; i++) {
            int attr = a.getIndex(i);
            if (attr == R.styleable.TAdNativeCleanAttr_matchParent) {
                matchParent = a.getBoolean(R.styleable.TAdNativeCleanAttr_matchParent, false);
            }
        }
        a.recycle();
    }

    public void setMatchParent(Boolean matchParent) {
        this.matchParent = matchParent;
    }

    private View wrapAdView(View view, TAdNativeInfo info) {
        if (info == null) {
            throw new IllegalStateException("TAdNativeInfo is null");
        }

        if (view == null) {
            throw new IllegalStateException("ViewGroup can not be null.");
        }

        AdSource source =  info.getSource();
        if (AdSource.AD_ADMOB_APP_INSTALL == source) {
            // Inflating against this layout with attachToRoot false gives the wrapper layout
            // params from this RelativeLayout without attaching it, which is why getLayoutParams
            // below is non-null.
            nativeAdView = (NativeAppInstallAdView) (((LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.google_native_app_install_ad_view, this, false));

            if (matchParent) {
                nativeAdView.getLayoutParams().height = LayoutParams.MATCH_PARENT;
            }
            // Clears whatever the inflated layout held, so the caller's view becomes the wrapper's
            // only child.
            nativeAdView.removeAllViews();
            nativeAdView.addView(view);
            return nativeAdView;
        } else if (AdSource.AD_ADMOB_CONTENT == source) {
            // Same steps as the app-install branch, using the clean content-ad layout.
            nativeAdView = (NativeContentAdView) (((LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.google_clean_native_content_ad_view, this, false));

            if (matchParent) {
                nativeAdView.getLayoutParams().height = LayoutParams.MATCH_PARENT;
            }
            nativeAdView.removeAllViews();
            nativeAdView.addView(view);
            return nativeAdView;
        }
        // Any other source is returned as is and gets no wrapper.
        return view;
    }

    public final void setHeadlineView(View headline) {
        if (!hasNativeAd) {
            throw new IllegalStateException("ViewGroup is null. " +
                    "Make sure your activity called TNativeAdView.addNativeAdView(ViewGroup, TAdNativeInfo) before.");
        }
        if (nativeAdView != null) {
            // Install and content wrappers expose separate setters, so each register method
            // dispatches on the wrapper's runtime type.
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
     * Needs no prior addNativeAdView and registers nothing. A ready drawable wins over the URL, a
     * download failure or a missing icon hides the view, and an icon with neither a drawable nor a
     * URL leaves the view untouched.
     */
    public final void filLIcon(final GifImageView iconView, TAdNativeInfo info) {
        if (iconView == null) {
            throw new IllegalStateException("View cannot be null.");
        }

        if (info == null) {
            throw new IllegalStateException("TAdNativeInfo cannot be null.");
        }

        TAdNativeInfo.Icon icon = info.getIcon();
        if (icon != null) {
            if (icon.getIconDrawable() != null) {
                iconView.setImageDrawable(icon.getIconDrawable());
            } else if (!TextUtils.isEmpty(icon.getIconUrl())) {
                // The request completes later, so the drawable is set from the callback; a
                // successful response with a null drawable changes nothing.
                new DownLoadRequest().setListener(new DrawableResponseListener() {
                    @Override
                    public void onRequestSuccess(int i, Drawable drawable, RequestBase baseRequest) {
                        if (drawable != null) {
                            AdLogger.getLogger().d("TAdNativeClean", "download icon Success.");
                            iconView.setImageDrawable(drawable);
                        }
                    }

                    @Override
                    protected void onRequestError(TAdError adError) {
                        AdLogger.getLogger().e("TAdNativeClean", "download icon failed.");
                        iconView.setVisibility(GONE);
                    }
                }).setUrl(icon.getIconUrl()).netRequestPreExecute();
            }
        } else {
            iconView.setVisibility(GONE);
        }
    }

    public final void setImageView(final View imageView) {
        // A GONE view is skipped before any check or registration, so a view hidden by
        // fillImageView for a missing image is never handed to the wrapper.
        if (imageView.getVisibility() != GONE) {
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
    }

    /**
     * Same rules as filLIcon, applied to the info's main image.
     */
    public final void fillImageView(final GifImageView imageView, TAdNativeInfo info) {
        if (imageView == null) {
            throw new IllegalStateException("View cannot be null.");
        }

        if (info == null) {
            throw new IllegalStateException("TAdNativeInfo cannot be null.");
        }

        TAdNativeInfo.Image image = info.getImage();
        if (image != null) {
            if (image.getDrawable() != null) {
                imageView.setImageDrawable(image.getDrawable());
            } else if (!TextUtils.isEmpty(image.getUrl())) {
                new DownLoadRequest().setListener(new DrawableResponseListener() {
                    @Override
                    public void onRequestSuccess(int i, Drawable drawable, RequestBase baseRequest) {
                        if (drawable != null) {
                            AdLogger.getLogger().d("TAdNativeClean", "download icon Success.");
                            imageView.setImageDrawable(drawable);
                        }
                    }

                    @Override
                    protected void onRequestError(TAdError adError) {
                        AdLogger.getLogger().e("TAdNativeClean", "download icon failed.");
                        imageView.setVisibility(GONE);
                    }
                }).setUrl(image.getUrl()).netRequestPreExecute();
            }
        } else {
            imageView.setVisibility(GONE);
        }
    }

    public final void setIconView(final View iconView) {
        // As in setImageView, a GONE view is skipped before the state check.
        if (iconView.getVisibility() != GONE) {
            if (!hasNativeAd) {
                throw new IllegalStateException("ViewGroup cannot be null. " +
                        "Make sure your activity called TNativeAdView.addNativeAdView(ViewGroup, TAdNativeInfo) before.");
            }

            if (iconView == null) {
                throw new IllegalStateException("View cannot be null.");
            }

            if (nativeAdView != null) {
                // Content ads carry a logo rather than an icon, so there the icon view is
                // registered as the logo.
                if (nativeAdView instanceof NativeAppInstallAdView) {
                    ((NativeAppInstallAdView) nativeAdView).setIconView(iconView);
                } else if (nativeAdView instanceof NativeContentAdView) {
                    ((NativeContentAdView) nativeAdView).setLogoView(iconView);
                }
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

    /**
     * Replaces any previous ad: the old AdMob wrapper is destroyed, the caller's view is freed,
     * then it is wrapped for the new source, bound to the AdMob ad object and added as this
     * layout's single child.
     */
    public void addNativeAdView(@NonNull View view, TAdNativeInfo info) {
        // Set before wrapping, so it stays true even when wrapAdView throws on a null view or
        // info.
        hasNativeAd = true;
        // Releases the ad held by the previous wrapper before that wrapper is dropped.
        if (getChildAt(0) instanceof NativeAdView){
            ((NativeAdView) (getChildAt(0))).destroy();
        }

        if (null != nativeAdView){
            // The old wrapper gives up the caller's view so that the same view can be added again.
            nativeAdView.removeAllViews();
            nativeAdView = null;
        }
        // This container holds exactly one child, the current ad. Emptied before wrapping, so a
        // view that sat here directly is detached before a new wrapper adds it.
        removeAllViews();
        // Throws IllegalStateException for a null view or info, by which point the old children
        // are already gone.
        View wrappedView = wrapAdView(view, info);

        if (null != wrappedView) {
            // For the two AdMob sources, info.getObject() must be an AdMob NativeAd, or this cast
            // throws ClassCastException.
            if (wrappedView instanceof NativeAdView) {
                ((NativeAdView) wrappedView)
                        .setNativeAd((NativeAd) info.getObject());
            }
        }

        // wrapAdView either throws or returns a view, so a child is added whenever this line is
        // reached.
        addView(wrappedView);
    }
}
