/*
 * Converts ads from several sources (self-served AdItem, Facebook NativeAd, AdMob app-install and
 * content ads) into the SDK's common TAdNativeInfo, and maps numeric error codes onto TAdError. It
 * also routes ad clicks. handleClick sends predownload links to the Intercept callback, .apk links
 * to DownloadManager, and other http(s) links to the in-app web activity, Chrome or a generic
 * viewer. openUrl prefers a deep link and, in mode 0, falls back to handleClick when no activity
 * can open it. The remaining helpers check installed components and read drawable sizes for
 * layout.
 */
package com.zero.iad.core.utils;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.transsion.core.utils.ToastUtil;
import com.zero.iad.core.R;
import com.zero.iad.core.bean.AdItem;
import com.zero.iad.core.bean.IntercaptInfor;
import com.zero.iad.core.bean.TAdError;
import com.zero.iad.core.bean.TAdNativeInfo;
import com.zero.iad.core.constants.AdSource;
import com.zero.iad.core.impl.Intercept;
import com.zero.iad.core.ui.activity.TAdWebActivity;

import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;

public class PlatformUtil {

    /**
     * Two code families share this switch. 0 and 2001 both give INTERNAL_ERROR, 1000 and 2 both
     * give NETWORK_ERROR, and 1001 and 3 both give NO_FILL. Any value not listed, such as -1,
     * becomes UNKNOWN_ERROR.
     */
    public static TAdError convertErrorCode(int errorCode) {
        switch (errorCode) {
            case 2000:
                return TAdError.SERVER_ERROR;
            case 1000:
                return TAdError.NETWORK_ERROR;
            case 1001:
                return TAdError.NO_FILL;
            case 1002:
                return TAdError.LOAD_TOO_FREQUENTLY;
            case 2001:
                return TAdError.INTERNAL_ERROR;
            case 0:
                return TAdError.INTERNAL_ERROR;
            case 1:
                return TAdError.ERROR_CODE_INVALID_REQUEST;
            case 2:
                return TAdError.NETWORK_ERROR;
            case 3:
                return TAdError.NO_FILL;
            default:
                return TAdError.UNKNOWN_ERROR;
        }
    }

    /**
     * Builds the common model from a self-served AdItem. Optional text fields are copied only when
     * non-empty, so empty ones keep whatever TAdNativeInfo starts with.
     */
    private static TAdNativeInfo buildNativeInfo(AdItem item) {
        TAdNativeInfo nativeInfo = new TAdNativeInfo();
        TAdNativeInfo.Image tAdIm = new TAdNativeInfo.Image();
        TAdNativeInfo.Icon tAdIcon = new TAdNativeInfo.Icon();

        // Source, ad id, cId and packages are copied without any emptiness check.
        nativeInfo.setSource(AdSource.AD_SELF);
        nativeInfo.setAdId(item.getAdId());
        nativeInfo.setcId(item.getcId());
        nativeInfo.setPkgs(item.getPkgs());
        if (!TextUtils.isEmpty(item.getCallToAction())) {
            nativeInfo.setAdCallToAction(item.getCallToAction());
        }
        // The flat iurl image is used only for ad type 1. Width and height come from the item's
        // own w/h fields.
        if (!TextUtils.isEmpty(item.getIurl()) && item.getAdType() == 1) {
            tAdIm.setUrl(item.getIurl());
            tAdIm.setWidth(item.getW());
            tAdIm.setHeight(item.getH());
            nativeInfo.setImage(tAdIm);
        }
        if (!TextUtils.isEmpty(item.getTitle())) {
            nativeInfo.setTitle(item.getTitle());
        }
        // This writes into the same tAdIm object as the iurl branch, so a structured image wins.
        // For example, type 1 with iurl "a" and an image whose url is "b" ends with url "b" and
        // that image's size.
        if (item.getImage() != null) {
            tAdIm.setUrl(item.getImage().getUrl());
            tAdIm.setWidth(item.getImage().getW());
            tAdIm.setHeight(item.getImage().getH());
            nativeInfo.setImage(tAdIm);
        }
        // The icon is attached only when the item carries one; otherwise the result has no icon
        // set.
        if (item.getIcon() != null) {
            tAdIcon.setIconUrl(item.getIcon().getUrl());
            tAdIcon.setWidth(item.getIcon().getW());
            tAdIcon.setHeight(item.getIcon().getH());
            nativeInfo.setIcon(tAdIcon);
        }
        if (!TextUtils.isEmpty(item.getData())) {
            nativeInfo.setDescription(item.getData());
        }
        if (!TextUtils.isEmpty(item.getData2())) {
            nativeInfo.setDescription2(item.getData2());
        }
        if (!TextUtils.isEmpty(item.getLikes())) {
            nativeInfo.setLikes(item.getLikes());
        }
        if (!TextUtils.isEmpty(item.getSponsored())) {
            nativeInfo.setSponsored(item.getSponsored());
        }
        if (!TextUtils.isEmpty(item.getDownloads())) {
            nativeInfo.setDownloads(item.getDownloads());
        }
        if (!TextUtils.isEmpty(item.getRating())) {
            nativeInfo.setRating(item.getRating());
        }
        return nativeInfo;
    }

    /**
     * Produces one TAdNativeInfo per AdItem, in input order; adItems must not be null, since the
     * for-each loop would throw.
     */
    public static List<TAdNativeInfo> buildNativeInfoList(List<AdItem> adItems) {
        List<TAdNativeInfo> infos = new ArrayList<>();
        for (AdItem item : adItems) {
            infos.add(buildNativeInfo(item));
        }
        return infos;
    }

    /**
     * Dispatches on the runtime type of the ad object. A null ad, or a type none of the branches
     * checks for, returns null.
     */
    public static TAdNativeInfo toNativeInfo(Object ad) {
        if (ad != null) {
            if (ad instanceof NativeAd) {
                // In the Facebook branch, the icon and image objects are always attached. They get
                // a URL and size only when the platform supplies a non-empty URL, so callers may
                // receive an empty Image or Icon.
                TAdNativeInfo.Image tAdIm = new TAdNativeInfo.Image();
                TAdNativeInfo nativeInfo = new TAdNativeInfo();
                TAdNativeInfo.Icon tAdIcon = new TAdNativeInfo.Icon();
                NativeAd fAd = (NativeAd) ad;
                nativeInfo.setAdId(fAd.getId());
                nativeInfo.setTitle(fAd.getAdTitle());
                nativeInfo.setDescription(fAd.getAdBody());
                nativeInfo.setAdCallToAction(fAd.getAdCallToAction());
                nativeInfo.setSource(AdSource.AD_FAN);

                if (fAd.getAdIcon() != null && !TextUtils.isEmpty(fAd.getAdIcon().getUrl())) {
                    tAdIcon.setIconUrl(fAd.getAdIcon().getUrl());
                    tAdIcon.setWidth(fAd.getAdIcon().getWidth());
                    tAdIcon.setHeight(fAd.getAdIcon().getHeight());
                }
                nativeInfo.setIcon(tAdIcon);

                if (fAd.getAdCoverImage() != null && !TextUtils.isEmpty(fAd.getAdCoverImage().getUrl())) {
                    tAdIm.setUrl(fAd.getAdCoverImage().getUrl());
                    tAdIm.setWidth(fAd.getAdCoverImage().getWidth());
                    tAdIm.setHeight(fAd.getAdCoverImage().getHeight());
                }
                nativeInfo.setImage(tAdIm);
                return nativeInfo;
            } else if (ad instanceof AdItem) {
                AdItem item = (AdItem) ad;
                return buildNativeInfo(item);
            } else if (ad instanceof NativeAppInstallAd) {
                TAdNativeInfo nativeInfo = new TAdNativeInfo();
                TAdNativeInfo.Image tAdIm = new TAdNativeInfo.Image();
                TAdNativeInfo.Icon tAdIcon = new TAdNativeInfo.Icon();
                NativeAppInstallAd fAd = (NativeAppInstallAd) ad;
                // Keeps the original AdMob object on the result alongside the copied fields.
                nativeInfo.setObject(fAd);

                nativeInfo.setTitle(fAd.getHeadline().toString());
                nativeInfo.setDescription(fAd.getBody().toString());
                nativeInfo.setAdCallToAction(fAd.getCallToAction().toString());
                nativeInfo.setSource(AdSource.AD_ADMOB_APP_INSTALL);
                // The star rating is turned into text by string concatenation, so a rating of 4.5
                // becomes "4.5"; with no rating the field is left unset.
                if (fAd.getStarRating() != null) {
                    nativeInfo.setRating("" + fAd.getStarRating());
                }
                // The drawable and the URI are copied independently, so an icon may end up with
                // either, both or neither.
                if (fAd.getIcon() != null) {
                    if (fAd.getIcon().getDrawable() != null) {
                        tAdIcon.setIconDrawable(fAd.getIcon().getDrawable());
                    }
                    if (fAd.getIcon().getUri() != null) {
                        tAdIcon.setIconUrl(fAd.getIcon().getUri().toString());
                    }
                }

                // Only the first image of the list is used; any further images are ignored.
                if (fAd.getImages() != null && !fAd.getImages().isEmpty()) {
                    if (fAd.getImages().get(0) != null) {
                        tAdIm.setDrawable(fAd.getImages().get(0).getDrawable());
                    }
                    if (fAd.getImages().get(0) != null && fAd.getImages().get(0).getUri() != null) {
                        tAdIm.setUrl(fAd.getImages().get(0).getUri().toString());
                    }
                }
                nativeInfo.setImage(tAdIm);
                nativeInfo.setIcon(tAdIcon);
                return nativeInfo;
            } else if (ad instanceof NativeContentAd) {
                TAdNativeInfo nativeInfo = new TAdNativeInfo();
                TAdNativeInfo.Image tAdIm = new TAdNativeInfo.Image();
                NativeContentAd fAd = (NativeContentAd) ad;
                nativeInfo.setObject(fAd);

                if (fAd.getHeadline() != null) {
                    nativeInfo.setTitle(fAd.getHeadline().toString());
                }
                if (fAd.getBody() != null) {
                    nativeInfo.setDescription(fAd.getBody().toString());
                }
                if (fAd.getCallToAction() != null) {
                    nativeInfo.setAdCallToAction(fAd.getCallToAction().toString());
                }
                nativeInfo.setSource(AdSource.AD_ADMOB_CONTENT);

                // The fully qualified type names AdMob's own NativeAd.Image, which would otherwise
                // clash with the imported Facebook NativeAd.
                List<com.google.android.gms.ads.formats.NativeAd.Image> images = fAd.getImages();
                if (images != null && images.size() > 0) {
                    if (images.get(0) != null) {
                        tAdIm.setDrawable(images.get(0).getDrawable());
                    }
                    if (images != null && images.get(0) != null && images.get(0).getUri() != null) {
                        tAdIm.setUrl(images.get(0).getUri().toString());
                    }
                }
                nativeInfo.setImage(tAdIm);
                return nativeInfo;
            }
        }
        return null;
    }

    // 判断Startapp平台有没有接入
    public static boolean isStartAppExists() {
        // Both StartApp classes must load by name. If either Class.forName call throws, the
        // platform is logged as absent and false is returned.
        boolean exists = true;
        try {
            Class.forName("com.startapp.android.publish.adsCommon.StartAppAd");
            Class.forName("com.startapp.android.publish.adsCommon.StartAppSDK");
        } catch (Exception e) {
            AdLogger.getInstance().e("PlatformUtil", "startApp platform not exists");
            exists = false;
        }
        return exists;
    }

    // 检测chrome是否安装
    public static boolean isChromeInstalled(Context context) {
        PackageInfo pk;
        try {
            // getPackageInfo throws NameNotFoundException when the package is not installed. That
            // case is mapped to null, so the method answers false instead of throwing.
            pk = context.getPackageManager().getPackageInfo("com.android.chrome", 0);
        } catch (PackageManager.NameNotFoundException e) {
            pk = null;
        }
        return pk != null;
    }

    // 处理落地页点击：预下载拦截、apk下载、WebView或浏览器打开
    public static void handleClick(Context context, String landingUrl, Intercept clickIntercept, boolean remodInWebview, AdItem item) {
        if (!TextUtils.isEmpty(landingUrl)) {
            AdLogger.getInstance().e("PlatformUtil", "landingUrl is:=" + landingUrl);
            if (isPredownloadUrl(landingUrl)) {
                if (clickIntercept != null && item != null) {
                    // The intercept receives the item's package name, version and md5, plus the
                    // URL with the prefix removed. For example, "predownload-abc" passes "abc".
                    // Without both an intercept and an item, the click is only logged.
                    clickIntercept.onclickIntercept(new IntercaptInfor(item.getPkgname(), item.getPkgver(), item.getPkgmd5(), extractPredownloadUrl(landingUrl)));
                } else {
                    AdLogger.getInstance().d("PlatformUtil", "intercept or is adItem null");
                }
            } else if (landingUrl.startsWith("http://") || landingUrl.startsWith("https://")) {
                // The suffix test is case-sensitive and applies to the whole string. A link with a
                // query after ".apk" therefore does not count as an apk and opens as a page
                // instead.
                if (landingUrl.endsWith(".apk")) { // 针对apk类型的链接，使用系统下载
                    AdLogger.getInstance().e("PlatformUtil", "targetUrl is apk file download with self downloadManager");
                    PlatformUtil.downloadApk(context, landingUrl);
                } else {
                    if (remodInWebview) {
                        Intent intent = new Intent(context, TAdWebActivity.class);
                        intent.putExtra("url", landingUrl);
                        // FLAG_ACTIVITY_NEW_TASK is needed because context may not be an Activity;
                        // Android rejects startActivity from such a context without it.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    } else {
                        if (PlatformUtil.isChromeInstalled(context)) {
                            PlatformUtil.openInChrome(context, landingUrl);
                        } else {
                            // Mode 1 with an empty deep link makes openUrl fire ACTION_VIEW on the
                            // URL directly. openUrl only calls handleClick back in mode 0, so this
                            // path cannot loop.
                            PlatformUtil.openUrl(context, "", landingUrl, 1, clickIntercept, false, null);
                        }
                    }
                }
            } else {
                AdLogger.getInstance().d("PlatformUtil", context.getResources().getString(R.string.valid_url));
            }
        } else {
            AdLogger.getInstance().e("PlatformUtil", "landingUrl is empty");
        }
    }

    // 通过DownloadManager下载文件，需要事先判断SDCard已经挂载，且路径不为空，且为合法路径
    public static void downloadApk(Context context, String targetUrl) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {//内存卡是否存在判断
            if (!TextUtils.isEmpty(targetUrl)) {
                // The file name is the last '/'-separated segment. For example,
                // "host/files/app.apk" yields "app.apk", which is used as both the saved file name
                // and the notification title.
                String[] resNames = targetUrl.split("/");
                if (resNames.length > 0) {
                    String targetName = resNames[resNames.length - 1];
                    AdLogger.getInstance().e("PlatformUtil", "targetName is:=" + targetName);
                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(targetUrl));
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                    // The file goes into the app-specific external Downloads directory. The
                    // download notification stays visible during the download and after it
                    // completes.
                    request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, targetName);
                    request.setTitle(targetName);
                    DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                    manager.enqueue(request);
                } else {
                    AdLogger.getInstance().e("PlatformUtil", "targetUrl is illegal");
                }
            } else {
                AdLogger.getInstance().e("PlatformUtil", "targetUrl is null or empty");
            }
        } else {
            // Without mounted external storage nothing is enqueued; the user only sees a toast.
            ToastUtil.showToast("external storage is needed");
        }
    }

    // 优先打开deepLink，否则打开url；modle为0时先检查是否有可处理的应用
    public static void openUrl(Context context, String deepLink, String url, int modle, Intercept intercept, boolean remodInWebview, AdItem adItem) {
        // A non-empty deep link takes priority over url as the target of the ACTION_VIEW intent.
        String landingUrl;
        if (!TextUtils.isEmpty(deepLink)) {
            landingUrl = deepLink;
        } else {
            landingUrl = url;
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(landingUrl));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Mode 0 checks that the intent can be handled before starting it. Any other mode starts
        // it directly, so startActivity throws if no app can handle it.
        if (modle == 0) {
            PackageManager packageManager = context.getPackageManager();
            boolean success = packageManager.queryIntentActivities(intent, 0).size() > 0;
            // Both checks must pass: at least one activity matches the intent, and the
            // default-category resolution finds one.
            boolean support = success && packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null;
            if (success && support) {
                context.startActivity(intent);
            } else {
                // The fallback passes the plain url, not the deep link. A deep link with no
                // handler therefore falls back to the landing page through the normal click
                // routing.
                handleClick(context, url, intercept, remodInWebview, adItem);
            }
        } else {
            context.startActivity(intent);
        }
    }

    // 启动谷歌浏览器
    public static void openInChrome(Context context, String landingUrl) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(landingUrl));
        // setPackage limits the intent to Chrome only; handleClick calls this only after
        // isChromeInstalled returns true.
        intent.setPackage("com.android.chrome");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static boolean isPredownloadUrl(String preUrl) {
        // The prefix match is case-sensitive; null or empty input gives false.
        if (!TextUtils.isEmpty(preUrl) && preUrl.startsWith("predownload-")) {
            return true;
        }
        return false;
    }

    // 去掉"predownload-"前缀
    public static String extractPredownloadUrl(String preUrl) {
        String url = "";
        if (!TextUtils.isEmpty(preUrl)) {
            // 12 is the length of "predownload-". The prefix is removed without checking that it
            // is there, so callers test isPredownloadUrl first; null or empty input yields "".
            url = preUrl.substring(12);
        }
        return url;
    }

    /**
     * Returns the given width unchanged for a null drawable or for any type other than
     * BitmapDrawable or GifDrawable. A bitmap reports its pixel width and a GIF its intrinsic
     * width. A non-positive result is clamped to 0, so a GIF reporting -1 gives 0 instead of the
     * fallback.
     */
    public static int getDrawableWidth(Drawable drawable, int width) {
        if (drawable == null) {
            return width;
        }
        if (drawable instanceof BitmapDrawable) {
            width = ((BitmapDrawable) drawable).getBitmap().getWidth();
            AdLogger.getInstance().d("PlatformUtil", "BitmapDrawable width:=" + width);
            width = width <= 0 ? 0 : width;
        } else if (drawable instanceof GifDrawable) {
            width = drawable.getIntrinsicWidth();
            AdLogger.getInstance().d("PlatformUtil", "GifDrawable width:=" + width);
            width = width <= 0 ? 0 : width;
        }
        return width;
    }

    /**
     * Mirrors getDrawableWidth for height: the fallback is returned for null or unhandled types,
     * and non-positive measured heights become 0.
     */
    public static int getDrawableHeight(Drawable drawable, int height) {
        if (drawable == null) {
            return height;
        }
        if (drawable instanceof BitmapDrawable) {
            height = ((BitmapDrawable) drawable).getBitmap().getHeight();
            AdLogger.getInstance().d("PlatformUtil", "BitmapDrawable height:=" + height);
            height = height <= 0 ? 0 : height;
        } else if (drawable instanceof GifDrawable) {
            height = drawable.getIntrinsicHeight();
            AdLogger.getInstance().d("PlatformUtil", "GifDrawable height:=" + height);
            height = height <= 0 ? 0 : height;
        }
        return height;
    }

    public static boolean hasDeepLinkOrLanding(AdItem item) {
        // True when either the deep link or the landing URL is non-empty; a null item gives false.
        if (item != null && (!TextUtils.isEmpty(item.getDeeplink()) || !TextUtils.isEmpty(item.getLanding_url()))) {
            return true;
        }
        return false;
    }

}
