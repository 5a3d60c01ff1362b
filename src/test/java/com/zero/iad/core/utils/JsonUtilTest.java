/*
 * Tests JsonUtil.parseResponse, which turns a bid response into a Response of AdItems using the
 * request that produced it, and tests CacheManager's expiry of cached answers. The native test
 * builds a request with asset ids 7 to 12 and a response whose adm lists those ids out of order,
 * so each field must come from the meaning the request gave that id, not from its position. Bids
 * without adm, and responses parsed with a null request, show what is kept when there is nothing
 * to match against.
 */
package com.zero.iad.core.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.transsion.core.CoreUtil;
import com.transsion.core.utils.EncoderUtil;
import com.transsion.json.Tson;
import com.zero.iad.core.bean.AdItem;
import com.zero.iad.core.bean.request.ImpBean;
import com.zero.iad.core.bean.request.NativeBean;
import com.zero.iad.core.bean.request.Request;
import com.zero.iad.core.bean.response.AdBean;
import com.zero.iad.core.bean.response.Response;
import com.zero.iad.core.constants.AdSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JsonUtilTest {

    /**
     * An image asset; its type tells which image it is: 1 for the icon and 3 for the main image,
     * as the asserts below show.
     */
    private static NativeBean.AssetsBean img(int id, int type) {
        NativeBean.AssetsBean asset = new NativeBean.AssetsBean();
        asset.setId(id);
        NativeBean.AssetsBean.ImgBean img = new NativeBean.AssetsBean.ImgBean();
        img.setType(type);
        asset.setImg(img);
        return asset;
    }

    /**
     * A data asset; type 2 becomes getData and type 10 becomes getData2 in the parsed item.
     */
    private static NativeBean.AssetsBean data(int id, int type) {
        NativeBean.AssetsBean asset = new NativeBean.AssetsBean();
        asset.setId(id);
        NativeBean.AssetsBean.DataBean data = new NativeBean.AssetsBean.DataBean();
        data.setType(type);
        asset.setData(data);
        return asset;
    }

    /** A native request as a rebuilt AdServerRequest sends it: asset ids 7 to 12. */
    private static Request nativeRequest() {
        List<NativeBean.AssetsBean> assets = new ArrayList<>();
        assets.add(img(7, 1));
        assets.add(img(8, 3));
        assets.add(img(9, 4));
        NativeBean.AssetsBean title = new NativeBean.AssetsBean();
        title.setId(10);
        title.setTitle(new NativeBean.AssetsBean.TitleBean());
        assets.add(title);
        assets.add(data(11, 2));
        assets.add(data(12, 10));
        NativeBean nativeBean = new NativeBean();
        nativeBean.setAssets(assets);
        ImpBean.Ext ext = new ImpBean.Ext();
        // ad_type 4 here is copied to the parsed item's getAdType.
        ext.setAd_type(4);
        ImpBean imp = new ImpBean();
        // Imp id "3" is the impid that both bids echo back.
        imp.setId("3");
        imp.setNative(nativeBean);
        imp.setExt(ext);
        Request request = new Request();
        request.setImp(Collections.singletonList(imp));
        return request;
    }

    @Test
    public void nativeAssetsAreMatchedByTheEchoedIdsAndSourceNamesTheNetwork() {
        // Assets come in the order 12, 8, 7, 10, 11, unlike the request's 7 to 12.
        String adm = "{\"ver\":\"1.1\",\"link\":{\"url\":\"http://l/p\"},\"assets\":["
                + "{\"id\":12,\"data\":{\"value\":\"second\"}},{\"id\":8,\"img\":{\"url\":\"http://i/main\",\"w\":320,\"h\":180}},"
                + "{\"id\":7,\"img\":{\"url\":\"http://i/icon\",\"w\":64,\"h\":64}},{\"id\":10,\"title\":{\"text\":\"T\"}},"
                + "{\"id\":11,\"data\":{\"value\":\"first\"}}]}";
        // adm is a JSON string inside the JSON, so Tson.toJson quotes and escapes it; bid b2
        // carries only ext fields and no adm.
        String body = "{\"id\":\"r1\",\"seatbid\":[{\"bid\":["
                + "{\"id\":\"b1\",\"impid\":\"3\",\"cid\":\"c1\",\"adm\":" + Tson.toJson(adm) + ",\"ext\":{\"source\":0}},"
                + "{\"id\":\"b2\",\"impid\":\"3\",\"ext\":{\"source\":2,\"placement_id\":\"fb1\",\"pb_url\":\"http://t/pu\",\"pkgver\":\"7\"}}]}]}";
        Response response = JsonUtil.parseResponse(Tson.fromJson(body, AdBean.class), nativeRequest());

        assertEquals("r1", response.getResponse_id());
        AdItem self = response.getAdItems().get(0);
        assertEquals(AdSource.AD_SELF, self.getAdSource());
        assertEquals(4, self.getAdType());
        // Id 7, an img of type 1 in the request, gives the icon; id 8, of type 3, gives the main
        // image.
        assertEquals("http://i/icon", self.getIcon().getUrl());
        assertEquals("http://i/main", self.getImage().getUrl());
        assertEquals("T", self.getTitle());
        // Id 11 (data type 2) fills data and id 12 (data type 10) fills data2, though 12 came
        // first.
        assertEquals("first", self.getData());
        assertEquals("second", self.getData2());
        assertEquals("http://l/p", self.getLanding_url());
        assertEquals("c1", self.getcId());

        // Items keep the order of the bids; source 2 maps to AD_FAN, and its ext fields are copied
        // across.
        AdItem fan = response.getAdItems().get(1);
        assertEquals(AdSource.AD_FAN, fan.getAdSource());
        assertEquals("fb1", fan.getPlacementId());
        assertEquals("http://t/pu", fan.getPu_url());
        assertEquals("7", fan.getPkgver());
        // With no adm there is no title to read.
        assertNull(fan.getTitle());
    }

    @Test
    public void noBidKeepsTheReasonAndACachedAnswerParsesWithoutItsRequest() {
        // No seatbid gives an empty list, while nbr and customdata are kept.
        Response none = JsonUtil.parseResponse(Tson.fromJson("{\"id\":\"r2\",\"nbr\":3,\"customdata\":\"none\"}", AdBean.class), null);
        assertTrue(none.getAdItems().isEmpty());
        assertEquals(3, none.getNbr());
        assertEquals("none", none.getCustomdata());

        // A null request still parses; the bid's iurl and its source 3, AD_START_APP, are read
        // without asset matching.
        Response cached = JsonUtil.parseResponse(Tson.fromJson(
                "{\"seatbid\":[{\"bid\":[{\"iurl\":\"http://i/b\",\"ext\":{\"source\":3}}]}]}", AdBean.class), null);
        assertEquals(AdSource.AD_START_APP, cached.getAdItems().get(0).getAdSource());
        assertEquals("http://i/b", cached.getAdItems().get(0).getIurl());
    }

    @Test
    public void aCachedAnswerExpiresAfterItsOfflineMinutes() {
        // CacheManager's state lives in AdSpUtil prefs, as the key written below shows, so the
        // core library is set up first.
        CoreUtil.init(RuntimeEnvironment.getApplication());
        // A placement never marked as cached counts as expired.
        assertTrue(CacheManager.isCacheExpired("p1"));
        CacheManager.markCached("p1");
        CacheManager.setOfflineTime("p1", 30);
        assertFalse(CacheManager.isCacheExpired("p1"));
        // cached 31 minutes ago
        AdSpUtil.getPrefs().putLong("lastModified_" + EncoderUtil.EncoderByAlgorithm("p1"),
                System.currentTimeMillis() - 31 * 60 * 1000);
        // A cache time 31 minutes back, against an offline time of 30, puts the answer past its
        // limit.
        assertTrue(CacheManager.isCacheExpired("p1"));
        // p2 was never marked, so marking p1 does not affect it.
        assertTrue(CacheManager.isCacheExpired("p2"));
    }
}
