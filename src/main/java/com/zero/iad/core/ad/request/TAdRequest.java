/*
 * Holds the options for one ad request, built through the nested TAdRequestBuild: callers chain
 * its setters, each returning the same builder, then call build(), which passes the builder to the
 * constructor to copy each option across. After that, the request's listener, schedule time and
 * showByApk flag can still be changed, while the intercept, image URL flag and package check flag
 * can only be read. The defaults differ between the two classes: the builder starts the schedule
 * time at 60 * 1000, but the request's field starts at 0. Since the only constructor takes a
 * builder, a request gets 60000 unless a different value is set.
 */
package com.zero.iad.core.ad.request;

import com.zero.iad.core.impl.Intercept;
import com.zero.iad.core.impl.TAdListener;

public class TAdRequest {

    private TAdListener mListener = null;
    private int scheduleTime = 0;
    private Intercept intercept = null;
    private boolean showByApk = false;
    private boolean UrlsForImage = false;
    private boolean checkPkg = false;

    /**
     * Copies each builder value once, so later builder changes do not reach this request; the
     * listener and intercept are shared references, not copies.
     */
    public TAdRequest(TAdRequestBuild build) {
        mListener = build.getListener();
        scheduleTime = build.getScheduleTime();
        intercept = build.getIntercept();
        showByApk = build.isShowByApk();
        UrlsForImage = build.isUrlsForImage();
        this.checkPkg = build.isCheckPkg();
    }

    public TAdListener getListener() {
        return mListener;
    }
    public int getScheduleTime() {
        return scheduleTime;
    }

    public void setmListener(TAdListener mListener) {
        this.mListener = mListener;
    }

    /**
     * Replaces the value taken from the builder with no range check, so zero or negative values
     * are stored as given.
     */
    public void setScheduleTime(int scheduleTime) {
        this.scheduleTime = scheduleTime;
    }

    public Intercept getIntercept() {
        return intercept;
    }

    public boolean isShowByApk() {
        return showByApk;
    }

    public void setShowByApk(boolean showByApk) {
        this.showByApk = showByApk;
    }

    public boolean isCheckPkg() {
        return checkPkg;
    }

    public boolean isUrlsForImage() {
        return UrlsForImage;
    }

    @Override
    public String toString() {
        return "TAdRequest{" +
                "mListener=" + mListener +
                ", scheduleTime=" + scheduleTime +
                ", intercept=" + intercept +
                ", showByApk=" + showByApk +
                ", UrlsForImage=" + UrlsForImage +
                ", checkPkg=" + checkPkg +
                '}';
    }

    public static class TAdRequestBuild{

        private TAdListener mListener = null;
        /**
         * The default, 60 * 1000 = 60000, stays in place when setScheduleTime is never called on
         * the builder.
         */
        private int scheduleTime = 60 * 1000;
        private Intercept intercept = null;
        private boolean showByApk = false;
        private boolean UrlsForImage = false;
        private boolean checkPkg = false;

        /**
         * Private, yet TAdRequest's constructor can call it, because an enclosing class can see
         * the private members of its nested class.
         */
        private TAdListener getListener() {
            return mListener;
        }

        public TAdRequestBuild setListener(TAdListener mListener) {
            this.mListener = mListener;
            return this;
        }

        private int getScheduleTime() {
            return scheduleTime;
        }

        public TAdRequestBuild setScheduleTime(int scheduleTime) {
            this.scheduleTime = scheduleTime;
            return this;
        }

        public Intercept getIntercept() {
            return intercept;
        }

        public TAdRequestBuild setIntercept(Intercept intercept) {
            this.intercept = intercept;
            return this;
        }

        public boolean isShowByApk() {
            return showByApk;
        }

        public TAdRequestBuild showByApk(boolean showByApk) {
            this.showByApk = showByApk;
            return this;
        }

        /**
         * Sets the flag that isUrlsForImage reads back; the setter name differs from the field
         * name, so search for both when tracing this option.
         */
        public TAdRequestBuild setReturnUrlsForImageAssets(boolean b) {
            this.UrlsForImage = b;
            return this;
        }

        public boolean isUrlsForImage() {
            return UrlsForImage;
        }

        public boolean isCheckPkg() {
            return checkPkg;
        }

        /**
         * 控制是否需要校验包名
         */
        public TAdRequestBuild setCheckPkg(boolean checkPkg) {
            this.checkPkg = checkPkg;
            return this;
        }

        /**
         * Each call creates a new TAdRequest from the builder's current values, so one builder can
         * produce several requests.
         */
        public TAdRequest build() {
            return new TAdRequest(this);
        }

        @Override
        public String toString() {
            return "TAdRequestBuild{" +
                    "mListener=" + mListener +
                    ", scheduleTime=" + scheduleTime +
                    ", intercept=" + intercept +
                    ", showByApk=" + showByApk +
                    ", UrlsForImage=" + UrlsForImage +
                    ", checkPkg=" + checkPkg +
                    '}';
        }
    }
}
