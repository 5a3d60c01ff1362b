/*
 * Fires impression and click tracking by sending one StatisticsRequest per tracker URL, after
 * filling runtime values into placeholder parameters. When a tracker list is null, the single
 * fallback URL is used instead; an empty list sends nothing. cacheNum is passed through to every
 * request sent.
 */
package com.zero.iad.core.http.request;

import android.text.TextUtils;

import com.zero.iad.core.bean.response.ClickUrlBean;
import com.zero.iad.core.bean.response.ImptrackersBean;
import com.zero.iad.core.bean.response.TagsBean;

import java.util.List;

public class TrackingUtil{
    /**
     * A tag with key "{TS}" and value "ts" whose pair "{TS}=ts" appears in the URL causes that
     * text to be replaced by "{TS}=" plus the current millis; URLs without such a tag are sent
     * unchanged.
     */
    public static void sendImpTrackers(String url, List<ImptrackersBean> impTrackers,String cacheNum) {
        if(impTrackers!=null) {
            for (ImptrackersBean impTracker : impTrackers) {
                String realUrl = impTracker.getUrl();
                if(impTracker.getTags()!=null) {
                    for (TagsBean tag : impTracker.getTags()) {
                        if("{TS}".equals(tag.getKey()) && "ts".equals(tag.getValue())
                                && impTracker.getUrl().contains(tag.getKey() + "=" + tag.getValue())) {
                            String oldstring = tag.getKey() + "=" + tag.getValue();
                            String newstring = tag.getKey() + "=" + System.currentTimeMillis();
                            realUrl = impTracker.getUrl().replace(oldstring, newstring);
                        }
                    }
                }
                new StatisticsRequest().setCacheNum(cacheNum).setBaseUrl(realUrl).netRequestPreExecute();
            }
        }
        else if(!TextUtils.isEmpty(url)){
            new StatisticsRequest().setCacheNum(cacheNum).setBaseUrl(url).netRequestPreExecute();
        }
    }

    /**
     * Passes -1 for both offsets, so any "=xy" placeholder becomes "=-1.0,-1.0".
     */
    public static void  sendClickTrackers(String seatUrl ,List<ClickUrlBean> urls,String cacheNum) {
        sendClickTrackersAt(seatUrl,urls,cacheNum,-1,-1);
    }

    /**
     * Substitutions chain on realUrl, so a URL can receive both the timestamp and the offsets. A
     * tag with value "x,y" replaces every "=xy" with the offsets as floats; for example, 12.5 and
     * 40 give "=12.5,40.0". Each list tracker request also carries the offsets as a Position, but
     * the fallback seat URL gets no position.
     */
    public static void sendClickTrackersAt(String seatUrl, List<ClickUrlBean> urls, String cacheNum, float offsetX, float offsetY) {
        if(urls!=null) {
            for (ClickUrlBean click : urls) {
                String realUrl = click.getUrl();
                if (click.getTags() != null) {
                    for (TagsBean tag : click.getTags()) {
                        if("{TS}".equals(tag.getKey()) && "ts".equals(tag.getValue())
                                && click.getUrl().contains(tag.getKey() + "=" + tag.getValue())){
                            String oldstring = tag.getKey() + "=" + tag.getValue();
                            String newstring = tag.getKey() + "=" + System.currentTimeMillis();
                            realUrl = realUrl.replace(oldstring, newstring);
                        }

                        if ("x,y".equals(tag.getValue()) && realUrl.contains("=xy")) {
                            String oldstring = "=xy";
                            String newstring = "=" + offsetX + "," + offsetY;
                            realUrl = realUrl.replace(oldstring, newstring);
                        }
                    }
                }
                new StatisticsRequest().setCacheNum(cacheNum).setBaseUrl(realUrl).setPosition(new StatisticsRequest.Position(offsetX,offsetY)).netRequestPreExecute();
            }
        }
        else if(!TextUtils.isEmpty(seatUrl)){
            new StatisticsRequest().setCacheNum(cacheNum).setBaseUrl(seatUrl).netRequestPreExecute();
        }
    }
}
