/*
 * Wraps either a parsed VCardEntry or just a contact id, along with a version and a selection
 * flag. Its name accessors fall back to an empty string when no entry is present.
 */
package com.velsatec.xcloud.model;

import com.velsatec.vcard.VCardEntry;

public class RlkContact implements Cloneable {
    public VCardEntry mVCardEntry;
    public long mId;
    public long mVerson;
    public boolean isChecked;

    /**
     * Strips photos from the wrapped entry in place. Any clone sharing the same entry loses them
     * too.
     */
    public void clearPhotoData() {
        if (mVCardEntry != null) {
            mVCardEntry.clearPhotoList();
        }
    }

    public RlkContact(VCardEntry vCardEntry) {
        mVCardEntry = vCardEntry;
    }

    /**
     * Leaves mVCardEntry null, so every name accessor returns an empty string for contacts built
     * this way.
     */
    public RlkContact(long id) {
        mId = id;
    }

    /**
     * Makes a shallow copy, so the clone shares the same VCardEntry object. It returns null only
     * if super.clone throws, which implementing Cloneable prevents.
     */
    protected Object clone() {
        RlkContact backup = null;
        try {
            backup = (RlkContact) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return backup;
    }

    public String getDisplayName() {
        return mVCardEntry != null ? mVCardEntry.getDisplayName() : "";
    }

    public String getFirstString() {
        return mVCardEntry != null ? mVCardEntry.getStringFirst() : "";
    }

    public String getOtherString() {
        return mVCardEntry != null ? mVCardEntry.getStringForOther() : "";
    }
}
