/*
 * Mirrors the server's answer for reading only. With no setters, every field keeps null or 0 until
 * deserialization fills it. JsonUtil.parseResponse copies id, nbr and customdata, then walks
 * seatbid and then bid, making one ad item for each non-null bid in that order.
 */
package com.zero.iad.core.bean.response;

import java.util.List;

/**
 * The ad server's answer: bids grouped by seat, the offline (cache) hint, and when nothing was
 * bid the no-bid reason and a message.
 */
public class AdBean {
    private String id;
    /**
     * May be null, or hold null seats or seats with a null bid list; parsing skips each of these.
     */
    private List<SeatbidBean> seatbid;
    private Ext ext;
    private int nbr;
    private String customdata;

    public String getId() {
        return id;
    }

    public List<SeatbidBean> getSeatbid() {
        return seatbid;
    }

    public Ext getExt() {
        return ext;
    }

    public int getNbr() {
        return nbr;
    }

    public String getCustomdata() {
        return customdata;
    }

    @Override
    public String toString() {
        return "AdBean{id='" + id + "', seatbid=" + seatbid + ", ext=" + ext + ", nbr=" + nbr
                + ", customdata='" + customdata + "'}";
    }

    public static class Ext {
        /**
         * Greater than 0 when the answer may be served again from the cache.
         */
        private int offline;

        public int getOffline() {
            return offline;
        }

        @Override
        public String toString() {
            return "Ext{offline=" + offline + '}';
        }
    }

    public static class SeatbidBean {
        private List<BidBean> bid;

        public List<BidBean> getBid() {
            return bid;
        }

        @Override
        public String toString() {
            return "SeatbidBean{bid=" + bid + '}';
        }
    }

    public static class BidBean {
        private String id;
        private String impid;
        /**
         * When this is null or empty, the bid's id is used as the item's ad id instead.
         */
        private String adid;
        private String cid;
        private String iurl;
        private int w;
        private int h;
        /**
         * HTML or a URL when ext.html_flag is 1, otherwise the native payload as JSON text.
         */
        private String adm;
        /**
         * Response-side ext block. When it is null, the item's source becomes the ad server itself
         * and no links or trackers are copied from here.
         */
        private ExtBean ext;

        public String getId() {
            return id;
        }

        public String getImpid() {
            return impid;
        }

        public String getAdid() {
            return adid;
        }

        public String getCid() {
            return cid;
        }

        public String getIurl() {
            return iurl;
        }

        public int getW() {
            return w;
        }

        public int getH() {
            return h;
        }

        public String getAdm() {
            return adm;
        }

        public ExtBean getExt() {
            return ext;
        }

        @Override
        public String toString() {
            // adm is left out of this text, so logged bids do not carry the creative.
            return "BidBean{id='" + id + "', impid='" + impid + "', adid='" + adid + "', cid='" + cid
                    + "', iurl='" + iurl + "', w=" + w + ", h=" + h + ", ext=" + ext + '}';
        }
    }
}
