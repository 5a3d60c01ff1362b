/*
 * Data holder for a native ad response: a click link with its own trackers, a version string, a
 * script tracker, the asset list and impression trackers. The outer bean and LinkBean only store
 * and return values, while AssetsBean's setters also tag each asset with its kind. The asset and
 * impression lists carry explicit serialized names; link, ver and jstracker do not.
 */
package com.zero.iad.core.bean.response;

import com.transsion.json.annotations.TserializedName;
import com.zero.iad.core.constants.Assets;

import java.io.Serializable;
import java.util.List;

public class NativeBean {

    private LinkBean link;
    private String ver;
    private String jstracker;
    @TserializedName(name = "assets")
    private List<AssetsBean> assets;
    @TserializedName(name = "imptrackers")
    private List<ImptrackersBean> imptrackers;

    public String getJstracker() {
        return jstracker;
    }

    public void setJstracker(String jstracker) {
        this.jstracker = jstracker;
    }

    public LinkBean getLink() {
        return link;
    }

    public void setLink(LinkBean link) {
        this.link = link;
    }


    public String getVer() {
        return ver;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    public List<AssetsBean> getAssets() {
        return assets;
    }

    public void setAssets(List<AssetsBean> assets) {
        this.assets = assets;
    }

    public List<ImptrackersBean> getImptrackers() {
        return imptrackers;
    }

    public void setImptrackers(List<ImptrackersBean> imptrackers) {
        this.imptrackers = imptrackers;
    }

    @Override
    public String toString() {
        return "NativeBean{" +
                "link=" + link +
                ", ver='" + ver + '\'' +
                ", jstracker='" + jstracker + '\'' +
                ", assets=" + assets +
                ", imptrackers=" + imptrackers +
                '}';
    }

    /**
     * Click destination with its own click trackers; both fields start null and the list is shared
     * by reference.
     */
    public static class LinkBean {
        private String url;
        private List<ClickUrlBean> clicktrackers;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public List<ClickUrlBean> getClicktrackers() {
            return clicktrackers;
        }

        public void setClicktrackers(List<ClickUrlBean> clicktrackers) {
            this.clicktrackers = clicktrackers;
        }

        @Override
        public String toString() {
            return "LinkBean{" +
                    "url='" + url + '\'' +
                    ", clicktrackers=" + clicktrackers +
                    '}';
        }
    }

    /**
     * Implements Serializable while NativeBean does not, so only single assets can go through Java
     * serialization. Writing one also writes img, title and data, so their types must be
     * serializable as well.
     */
    public static class AssetsBean implements Serializable {
        private ImgBean img;
        private int id;
        private TitleBean title;
        private DataBean data;

        /**
         * Stored as a raw int with no check on its range.
         */
        private int required;

        // Set from whichever of img, title or data was assigned last
        private Assets assetType;

        public ImgBean getImg() {
            return img;
        }

        /**
         * A null argument clears img but leaves assetType as it was: setImg(i) then setImg(null)
         * still reports IMG.
         */
        public void setImg(ImgBean img) {
            this.img = img;
            if (null != this.img) {
                assetType = Assets.IMG;
            }
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public TitleBean getTitle() {
            return title;
        }

        /**
         * Sets TEXT only for a non-null title, so calling setTitle after setImg on the same asset
         * switches assetType from IMG to TEXT.
         */
        public void setTitle(TitleBean title) {
            this.title = title;
            if (null != this.title) {
                assetType = Assets.TEXT;
            }
        }

        public DataBean getData() {
            return data;
        }

        /**
         * Same rule for data, giving DATA.
         */
        public void setData(DataBean data) {
            this.data = data;
            if (null != this.data) {
                assetType = Assets.DATA;
            }
        }

        public int getRequired() {
            return required;
        }

        public void setRequired(int required) {
            this.required = required;
        }

        public Assets getAssetType() {
            return assetType;
        }

        /**
         * Overrides the inferred kind directly; a later non-null setImg, setTitle or setData
         * replaces it again.
         */
        public void setAssetType(Assets assetType) {
            this.assetType = assetType;
        }

        @Override
        public String toString() {
            return "AssetsBean{" +
                    "img=" + img +
                    ", id=" + id +
                    ", title=" + title +
                    ", data=" + data +
                    ", required=" + required +
                    ", assetType=" + assetType +
                    '}';
        }
    }
}
