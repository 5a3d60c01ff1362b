/*
 * Mirrors a media configuration response as a tree of beans. The top level carries a message, a
 * success int, an update time, an ad flag and a data object. The data object holds an
 * AdLabelConfig of three ints plus a list of AdMsg entries, each with four strings. The two
 * TserializedName annotations give the keys config_update_time and ad_flag for their fields. The
 * one setter with a side effect is setConfigUpdateTime, which also saves its value through
 * AdSpUtil.
 */
package com.zero.iad.core.bean;

import com.transsion.json.annotations.TserializedName;
import com.zero.iad.core.utils.AdSpUtil;

import java.util.List;

public class MediaConfig {

    private String msg;
    private int suc;
    @TserializedName(name = "config_update_time")
    private int configUpdateTime;
    @TserializedName(name = "ad_flag")
    private int adFlag;
    private MediaConfig.ConfigDada data;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getSuc() {
        return suc;
    }

    public void setSuc(int suc) {
        this.suc = suc;
    }

    public int getConfigUpdateTime() {
        return configUpdateTime;
    }

    /**
     * Besides setting the field, each call writes the value to AdSpUtil under config_update_time
     * through putLong, widening the int to a long; the write happens even when the value is
     * unchanged.
     */
    public void setConfigUpdateTime(int configUpdateTime) {
        this.configUpdateTime = configUpdateTime;
        AdSpUtil.getInstance().putLong("config_update_time",configUpdateTime);
    }

    public int getAdFlag() {
        return adFlag;
    }

    public void setAdFlag(int adFlag) {
        this.adFlag = adFlag;
    }

    public MediaConfig.ConfigDada getData() {
        return data;
    }

    /**
     * data stays null until set, and getData returns it as is, so callers must check it before
     * reading ad_config or msg.
     */
    public void setData(MediaConfig.ConfigDada data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "MediaConfig{" +
                "suc=" + suc +
                ", msg='" + msg + '\'' +
                ", configUpdateTime=" + configUpdateTime +
                ", adFlag=" + adFlag +
                ", data=" + data +
                '}';
    }

    public static class ConfigDada {

        private AdLabelConfig ad_config;
        private List<AdMsg> msg;

        public AdLabelConfig getAd_config() {
            return ad_config;
        }

        public void setAd_config(AdLabelConfig ad_config) {
            this.ad_config = ad_config;
        }

        public List<AdMsg> getMsg() {
            return msg;
        }

        public void setMsg(List<AdMsg> msg) {
            this.msg = msg;
        }

        @Override
        public String toString() {
            return "ConfigDada{" +
                    "ad_config=" + ad_config +
                    ", msg=" + msg +
                    '}';
        }
    }

    public static class AdLabelConfig {

        /**
         * Three plain ints with no range check; this class gives their numbers no meaning, so
         * callers decide how to read them.
         */
        private int fan;
        private int admob;
        private int self;

        public int getFan() {
            return fan;
        }

        public void setFan(int fan) {
            this.fan = fan;
        }

        public int getAdmob() {
            return admob;
        }

        public void setAdmob(int admob) {
            this.admob = admob;
        }

        public int getSelf() {
            return self;
        }

        public void setSelf(int self) {
            this.self = self;
        }

        @Override
        public String toString() {
            return "AdLabelConfig{" +
                    "fan=" + fan +
                    ", admob=" + admob +
                    ", self=" + self +
                    '}';
        }
    }
    /**
     * Four independent string fields, any of which may be null; nothing here chooses among them,
     * so the caller decides which one to read.
     */
    public static class AdMsg {
        private String tecno;
        private String infinix;
        private String itel;
        private String other;
        public String getOther() {
            return other;
        }

        public void setOther(String other) {
            this.other = other;
        }

        public String getItel() {
            return itel;
        }

        public void setItel(String itel) {
            this.itel = itel;
        }

        public String getInfinix() {
            return infinix;
        }

        public void setInfinix(String infinix) {
            this.infinix = infinix;
        }

        public String getTecno() {
            return tecno;
        }

        public void setTecno(String tecno) {
            this.tecno = tecno;
        }

        @Override
        public String toString() {
            // The label is printed as adMsg with a lowercase a, unlike the class name, so
            // searching logs for AdMsg will not find it.
            return "adMsg{" +
                    "tecno='" + tecno + '\'' +
                    ", infinix='" + infinix + '\'' +
                    ", itel='" + itel + '\'' +
                    ", other='" + other + '\'' +
                    '}';
        }

    }
}
