/*
 * Builds the native part of an impression: a version string and the assets wanted. Each asset id
 * is the key the answer echoes. JsonUtil.findAsset looks that id up here, and the type of the
 * matching img or data asset decides where the answered value lands. Ids must therefore be unique
 * within one list, or only the first match counts.
 */
package com.zero.iad.core.bean.request;

import java.util.List;

/**
 * Native object of an impression: the assets asked for, each with the id the answer must echo.
 */
public class NativeBean {
    private String ver;
    /**
     * A null list means no answered image or data asset can be matched, so only titles are taken
     * from the answer.
     */
    private List<AssetsBean> assets;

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

    @Override
    public String toString() {
        return "NativeBean{ver='" + ver + "', assets=" + assets + '}';
    }

    /**
     * One asset: exactly one of img, title and data is set.
     */
    public static class AssetsBean {
        /**
         * Compared with == against the id of each answered asset; two assets sharing an id resolve
         * to the first one in the list.
         */
        private int id;
        private int required;
        private ImgBean img;
        private TitleBean title;
        private DataBean data;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getRequired() {
            return required;
        }

        public void setRequired(int required) {
            this.required = required;
        }

        public ImgBean getImg() {
            return img;
        }

        public void setImg(ImgBean img) {
            this.img = img;
        }

        public TitleBean getTitle() {
            return title;
        }

        public void setTitle(TitleBean title) {
            this.title = title;
        }

        public DataBean getData() {
            return data;
        }

        public void setData(DataBean data) {
            this.data = data;
        }

        @Override
        public String toString() {
            return "AssetsBean{id=" + id + ", required=" + required + ", img=" + img + ", title=" + title
                    + ", data=" + data + '}';
        }

        /**
         * Image asset; type 1 is the icon, 3 the main image.
         */
        public static class ImgBean {
            /**
             * Any type other than 1 fills the main image, and only the first such image is kept,
             * while each later type-1 image overwrites the icon.
             */
            private int type;

            public int getType() {
                return type;
            }

            public void setType(int type) {
                this.type = type;
            }

            @Override
            public String toString() {
                return "ImgBean{type=" + type + '}';
            }
        }

        public static class TitleBean {

            @Override
            public String toString() {
                return "TitleBean{}";
            }
        }

        /**
         * Data asset; type 2 is the description, 10 the second description.
         */
        public static class DataBean {
            /**
             * Types other than 2 and 10 can be asked for, but their answered values are dropped.
             */
            private int type;

            public int getType() {
                return type;
            }

            public void setType(int type) {
                this.type = type;
            }

            @Override
            public String toString() {
                return "DataBean{type=" + type + '}';
            }
        }
    }
}
