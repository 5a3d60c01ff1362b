/*
 * Builds a Response from a deserialized answer and the request it answers. parseResponse copies
 * the top-level fields, then turns every non-null bid into an AdItem. For each bid, findImp links
 * it to an impression and toAdItem copies the bid and its ext block. fillNative then parses adm as
 * a native payload and places its assets by the types the request asked for. Missing parts are
 * skipped rather than failing, so a partial answer still yields items.
 */
package com.zero.iad.core.utils;

import android.text.TextUtils;

import com.transsion.json.Tson;
import com.zero.iad.core.bean.AdItem;
import com.zero.iad.core.bean.request.ImpBean;
import com.zero.iad.core.bean.request.Request;
import com.zero.iad.core.bean.response.AdBean;
import com.zero.iad.core.bean.response.ExtBean;
import com.zero.iad.core.bean.response.NativeBean;
import com.zero.iad.core.bean.response.Response;
import com.zero.iad.core.constants.AdSource;

/**
 * Turns a server answer into AdItems. The bid's ext block "source" names the network that
 * serves the ad: 1 AdMob, 2 Facebook (the type codes the trackers use), 3 StartApp, anything
 * else the ad server itself.
 */
public class JsonUtil {

    /**
     * Values of the bid ext source field; toAdSource maps any other value, 0 included, to the ad
     * server itself.
     */
    public static final int SOURCE_ADMOB = 1;
    public static final int SOURCE_FAN = 2;
    public static final int SOURCE_START_APP = 3;

    /**
     * request is the one the answer was asked with (null for a cached answer served before any
     * request was built): its impression gives each item's ad type, and its native assets tell
     * which echoed asset id is the icon, the image or which description.
     */
    public static Response parseResponse(AdBean adBean, Request request) {
        Response response = new Response();
        // A null answer yields an empty response, never null, so callers can read getAdItems
        // directly.
        if (adBean == null) {
            return response;
        }
        response.setResponse_id(adBean.getId());
        response.setNbr(adBean.getNbr());
        response.setCustomdata(adBean.getCustomdata());
        if (adBean.getSeatbid() == null) {
            return response;
        }
        // Items keep answer order: seats in list order, and bids within each seat in list order.
        for (AdBean.SeatbidBean seatbid : adBean.getSeatbid()) {
            if (seatbid == null || seatbid.getBid() == null) {
                continue;
            }
            for (AdBean.BidBean bid : seatbid.getBid()) {
                if (bid != null) {
                    response.getAdItems().add(toAdItem(bid, findImp(request, bid.getImpid())));
                }
            }
        }
        return response;
    }

    /**
     * Example: with impressions 1 and 2, impid 2 gives impression 2 and impid 3 gives null. With
     * only impression 1, impid 3 or a null impid still gives impression 1 through the fallback
     * below. A null request gives null.
     */
    private static ImpBean findImp(Request request, String impId) {
        if (request == null || request.getImp() == null) {
            return null;
        }
        for (ImpBean imp : request.getImp()) {
            if (imp != null && TextUtils.equals(imp.getId(), impId)) {
                return imp;
            }
        }
        // One impression per request: an answer that names no impression belongs to it.
        return request.getImp().size() == 1 ? request.getImp().get(0) : null;
    }

    private static AdItem toAdItem(AdBean.BidBean bid, ImpBean imp) {
        AdItem item = new AdItem();
        // Example: adid "" and id "b7" give the ad id "b7".
        item.setAdId(TextUtils.isEmpty(bid.getAdid()) ? bid.getId() : bid.getAdid());
        item.setcId(bid.getCid());
        item.setIurl(bid.getIurl());
        item.setW(bid.getW());
        item.setH(bid.getH());
        item.setAdm(bid.getAdm());
        item.setAdType(imp != null && imp.getExt() != null ? imp.getExt().getAd_type() : 0);

        ExtBean ext = bid.getExt();
        // Each ext field is copied as is. Without ext, the item keeps whatever AdItem starts with,
        // apart from the source.
        if (ext != null) {
            item.setAdSource(toAdSource(ext.getSource()));
            item.setPlacementId(ext.getPlacement_id());
            item.setAdmob_type(ext.getAdmob_type());
            item.setWaitTime(ext.getWait_time());
            item.setFill_url(ext.getFill_url());
            item.setPu_url(ext.getPb_url());
            item.setThird_cache_url(ext.getThird_cache_url());
            item.setLanding_url(ext.getLanding_url());
            item.setDeeplink(ext.getDeeplink());
            item.setWebview(ext.getWebview());
            item.setHtml_flag(ext.getHtml_flag());
            item.setImg_fill_type(ext.getImg_fill_type());
            item.setCallToAction(ext.getButton());
            item.setSponsored(ext.getSponsored());
            item.setRating(ext.getRating());
            item.setLikes(ext.getLikes());
            item.setDownloads(ext.getDownloads());
            item.setPkgs(ext.getPkgs());
            item.setPkgname(ext.getPkgname());
            item.setPkgver(ext.getPkgver());
            item.setPkgmd5(ext.getPkgmd5());
            item.setImptrackers(ext.getImptrackers());
            item.setClkUrlsList(ext.getClicktrackers());
        } else {
            item.setAdSource(AdSource.AD_SELF);
        }

        // html_flag is read back from the item after the ext copy above, so the check sees the
        // server's value. The payload is parsed only when the request asked for a native object
        // and adm has text.
        if (imp != null && imp.getNative() != null && item.getHtml_flag() != 1 && !TextUtils.isEmpty(bid.getAdm())) {
            fillNative(item, Tson.fromJson(bid.getAdm(), NativeBean.class), imp.getNative());
        }
        return item;
    }

    /**
     * Example: source 3 gives AD_START_APP, and source 7 gives AD_SELF.
     */
    private static AdSource toAdSource(int source) {
        switch (source) {
            case SOURCE_ADMOB:
                return AdSource.AD_ADMOB;
            case SOURCE_FAN:
                return AdSource.AD_FAN;
            case SOURCE_START_APP:
                return AdSource.AD_START_APP;
            default:
                return AdSource.AD_SELF;
        }
    }

    /**
     * Copies the native payload into the item. Link and trackers of the payload are used where the
     * ext block gave none.
     */
    private static void fillNative(AdItem item, NativeBean nativeBean,
                                   com.zero.iad.core.bean.request.NativeBean asked) {
        // A null parse result leaves the item as toAdItem built it.
        if (nativeBean == null) {
            return;
        }
        item.setVer(nativeBean.getVer());
        // Ext values win. The payload's landing URL fills only an empty one, and its click and
        // impression trackers fill only null lists, so an empty list from ext is kept.
        if (nativeBean.getLink() != null) {
            if (TextUtils.isEmpty(item.getLanding_url())) {
                item.setLanding_url(nativeBean.getLink().getUrl());
            }
            if (item.getClkUrlsList() == null) {
                item.setClkUrlsList(nativeBean.getLink().getClicktrackers());
            }
        }
        if (item.getImptrackers() == null) {
            item.setImptrackers(nativeBean.getImptrackers());
        }
        if (nativeBean.getAssets() == null) {
            return;
        }
        // Assets apply in payload order, so later titles and icons overwrite earlier ones while
        // the main image keeps the first.
        for (NativeBean.AssetsBean asset : nativeBean.getAssets()) {
            if (asset == null) {
                continue;
            }
            // The echoed id is looked up among the assets the request asked for; an id that was
            // not asked for leaves images and data unused.
            com.zero.iad.core.bean.request.NativeBean.AssetsBean askedAsset = findAsset(asked, asset.getId());
            // A title is taken without checking what was asked, and an asset carrying a title is
            // not read for images or data.
            if (asset.getTitle() != null) {
                item.setTitle(asset.getTitle().getText());
            } else if (asset.getImg() != null && askedAsset != null && askedAsset.getImg() != null) {
                if (askedAsset.getImg().getType() == 1) {
                    item.setIcon(asset.getImg());
                } else if (item.getImage() == null) {
                    item.setImage(asset.getImg());
                }
            } else if (asset.getData() != null && askedAsset != null && askedAsset.getData() != null) {
                if (askedAsset.getData().getType() == 2) {
                    item.setData(asset.getData().getValue());
                } else if (askedAsset.getData().getType() == 10) {
                    item.setData2(asset.getData().getValue());
                }
            }
        }
    }

    /**
     * Linear search for the first asked asset with this id. asked must not be null; toAdItem
     * ensures this by checking the impression's native object first.
     */
    private static com.zero.iad.core.bean.request.NativeBean.AssetsBean findAsset(
            com.zero.iad.core.bean.request.NativeBean asked, int id) {
        if (asked.getAssets() != null) {
            for (com.zero.iad.core.bean.request.NativeBean.AssetsBean asset : asked.getAssets()) {
                if (asset != null && asset.getId() == id) {
                    return asset;
                }
            }
        }
        return null;
    }
}
