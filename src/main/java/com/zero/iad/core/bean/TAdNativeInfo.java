/*
 * Carries one native ad to the app's views as plain mutable fields, and each getter returns
 * exactly what its setter stored, with no copy or check. Icon and Image each hold a URL with a
 * pixel size and a Drawable, so a view can either load the URL or draw the ready drawable.
 * toString leaves out description2, pkgs, likes, sponsored, downloads, rating, object and
 * showType, and the nested toStrings leave out the drawables.
 */
package com.zero.iad.core.bean;

import android.graphics.drawable.Drawable;

import com.zero.iad.core.compatible.Ad;
import com.zero.iad.core.constants.AdSource;

/**
 * One loaded native ad as the app shows it: texts, icon and main image (by URL or drawable), and
 * for third-party ads the network's own object.
 */
public class TAdNativeInfo implements Ad {
    private String title;
    private String description;
    private String description2;
    private String adCallToAction;
    private String adId;
    private String cId;
    private String pkgs;
    private String likes;
    private String sponsored;
    private String downloads;
    private String rating;
    private AdSource source;
    /**
     * Typed as Object, so a reader must cast it to the expected class, and a wrong cast throws
     * ClassCastException.
     */
    private Object object;
    /**
     * 0 until set.
     */
    private int showType;
    /**
     * Both icon and image are null until set, so callers must check for null before reading their
     * URL or drawable.
     */
    private Icon icon;
    private Image image;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription2() {
        return description2;
    }

    public void setDescription2(String description2) {
        this.description2 = description2;
    }

    public String getAdCallToAction() {
        return adCallToAction;
    }

    public void setAdCallToAction(String adCallToAction) {
        this.adCallToAction = adCallToAction;
    }

    public String getAdId() {
        return adId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public String getcId() {
        return cId;
    }

    public void setcId(String cId) {
        this.cId = cId;
    }

    public String getPkgs() {
        return pkgs;
    }

    public void setPkgs(String pkgs) {
        this.pkgs = pkgs;
    }

    public String getLikes() {
        return likes;
    }

    public void setLikes(String likes) {
        this.likes = likes;
    }

    public String getSponsored() {
        return sponsored;
    }

    public void setSponsored(String sponsored) {
        this.sponsored = sponsored;
    }

    public String getDownloads() {
        return downloads;
    }

    public void setDownloads(String downloads) {
        this.downloads = downloads;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public AdSource getSource() {
        return source;
    }

    public void setSource(AdSource source) {
        this.source = source;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public int getShowType() {
        return showType;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    public Icon getIcon() {
        return icon;
    }

    public void setIcon(Icon icon) {
        this.icon = icon;
    }

    public Image getImage() {
        return image;
    }

    public void setImage(Image image) {
        this.image = image;
    }

    @Override
    public String toString() {
        // The quotes are added around the value even when it is null, so a missing title prints as
        // title='null', the same as the literal text null.
        return "TAdNativeInfo{" +
                "title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", adCallToAction='" + adCallToAction + '\'' +
                ", adId='" + adId + '\'' +
                ", cId='" + cId + '\'' +
                ", source=" + source +
                ", icon=" + icon +
                ", image=" + image +
                '}';
    }

    /**
     * width and height are plain ints that start at 0, so a 0 can mean either an unknown size or a
     * real one.
     */
    public static class Image {
        private String url;
        private int width;
        private int height;
        /**
         * Nothing ties this to url: either one, both or neither may be set.
         */
        private Drawable drawable;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public Drawable getDrawable() {
            return drawable;
        }

        public void setDrawable(Drawable drawable) {
            this.drawable = drawable;
        }

        @Override
        public String toString() {
            // Leaves out the drawable, so two images with different drawables can print the same.
            return "Image{url='" + url + "', width=" + width + ", height=" + height + '}';
        }
    }

    /**
     * Has the same shape as Image but different member names (iconUrl, iconDrawable), so code that
     * handles both can't share one set of accessors.
     */
    public static class Icon {
        private String iconUrl;
        private int width;
        private int height;
        private Drawable iconDrawable;

        public String getIconUrl() {
            return iconUrl;
        }

        public void setIconUrl(String iconUrl) {
            this.iconUrl = iconUrl;
        }

        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public Drawable getIconDrawable() {
            return iconDrawable;
        }

        public void setIconDrawable(Drawable iconDrawable) {
            this.iconDrawable = iconDrawable;
        }

        @Override
        public String toString() {
            return "Icon{iconUrl='" + iconUrl + "', width=" + width + ", height=" + height + '}';
        }
    }
}
