/*
 * Holds a bookmark's title, URI and int bookmark value, and sorts entries by title.
 */
package com.velsatec.xcloud.model;

public class BookmarkConvertEntry implements Comparable<BookmarkConvertEntry> {
    private String mTitle;
    private String mUri;
    private int bookmark;

    public int getBookmark() {
        return bookmark;
    }

    public void setBookmark(int bookmark) {
        this.bookmark = bookmark;
    }

    public String getmTitle() {
        return mTitle;
    }

    public void setmTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public String getmUri() {
        return mUri;
    }

    public void setmUri(String mUri) {
        this.mUri = mUri;
    }

    /**
     * Compares by title alone, using String's case-sensitive natural order, so "Zeta" sorts before
     * "alpha". A null title on either side throws NullPointerException.
     */
    public int compareTo(BookmarkConvertEntry entry) {
        return this.mTitle.compareTo(entry.mTitle);
    }
}
