/*
 * A plain data holder for one contact: a name plus nine lists of small value classes (phones,
 * e-mails, addresses, organizations, IMs, photos, websites, nicknames and notes). None of the
 * classes has a setter or a constructor that fills its fields, and the only change made here is
 * clearPhotoList(). The getters hand back the stored references as they are. The three string
 * helpers at the end build display text from the first usable item of a list, and fall back to ""
 * so that callers never get null from them.
 */
package com.velsatec.vcard;

import java.util.List;

/**
 * One contact as the legacy contacts backup stored it (a Gson list of RlkContact): name, phones,
 * e-mails, addresses, organizations, IMs, photos, websites, nicknames and notes.
 */
public class VCardEntry {
    /**
     * May be null. getDisplayName() checks for that, but getNameData() returns it unchanged.
     */
    private NameData mNameData;
    /**
     * Each list field may be null as well as empty. The helper methods test for both cases, and
     * any other caller of the getters has to do the same.
     */
    private List<PhoneData> mPhoneList;
    private List<EmailData> mEmailList;
    private List<PostalData> mPostalList;
    private List<OrganizationData> mOrganizationList;
    private List<ImData> mImList;
    private List<PhotoData> mPhotoList;
    private List<WebsiteData> mWebsiteList;
    private List<NicknameData> mNicknameList;
    private List<NoteData> mNoteList;

    /**
     * displayName is a public field, while the name parts are private and read-only through their
     * getters.
     */
    public static class NameData {
        public String displayName;
        private String mFamily;
        private String mGiven;
        private String mMiddle;
        private String mPrefix;
        private String mSuffix;

        public String getFamily() {
            return mFamily;
        }

        public String getGiven() {
            return mGiven;
        }

        public String getMiddle() {
            return mMiddle;
        }

        public String getPrefix() {
            return mPrefix;
        }

        public String getSuffix() {
            return mSuffix;
        }
    }

    public static class PhoneData {
        private String mNumber;
        private int mType;

        public String getNumber() {
            return mNumber;
        }

        public int getType() {
            return mType;
        }
    }

    public static class EmailData {
        private String mAddress;
        private int mType;

        public String getAddress() {
            return mAddress;
        }

        public int getType() {
            return mType;
        }
    }

    public static class PostalData {
        private String mLabel;
        private int mType;
        private String mPobox;
        private String mExtendedAddress;
        private String mStreet;
        private String mLocalty;
        private String mRegion;
        private String mPostalCode;
        private String mCountry;

        public String getLabel() {
            return mLabel;
        }

        public int getType() {
            return mType;
        }

        public String getPobox() {
            return mPobox;
        }

        public String getExtendedAddress() {
            return mExtendedAddress;
        }

        public String getStreet() {
            return mStreet;
        }

        public String getLocalty() {
            return mLocalty;
        }

        public String getRegion() {
            return mRegion;
        }

        public String getPostalCode() {
            return mPostalCode;
        }

        public String getCountry() {
            return mCountry;
        }
    }

    public static class OrganizationData {
        private String mOrganizationName;
        private String mDepartmentName;

        public String getOrganizationName() {
            return mOrganizationName;
        }

        public String getDepartmentName() {
            return mDepartmentName;
        }
    }

    public static class ImData {
        private String mAddress;
        private int mType;
        private int mProtocol;

        public String getAddress() {
            return mAddress;
        }

        public int getType() {
            return mType;
        }

        public int getProtocol() {
            return mProtocol;
        }
    }

    public static class PhotoData {
        /**
         * getBytes() returns this array itself, so a caller that writes into it changes the
         * entry's photo.
         */
        private byte[] mBytes;

        public byte[] getBytes() {
            return mBytes;
        }
    }

    public static class WebsiteData {
        private String mWebsite;

        public String getWebsite() {
            return mWebsite;
        }
    }

    public static class NicknameData {
        private String mNickname;

        public String getNickname() {
            return mNickname;
        }
    }

    public static class NoteData {
        private String mNote;

        public String getNote() {
            return mNote;
        }
    }

    public NameData getNameData() {
        return mNameData;
    }

    /**
     * Returns the stored list itself rather than a copy, so adding or removing items through it
     * changes this entry.
     */
    public List<PhoneData> getPhoneList() {
        return mPhoneList;
    }

    public List<EmailData> getEmailList() {
        return mEmailList;
    }

    public List<PostalData> getPostalList() {
        return mPostalList;
    }

    public List<OrganizationData> getOrganizationList() {
        return mOrganizationList;
    }

    public List<ImData> getImList() {
        return mImList;
    }

    public List<PhotoData> getPhotoList() {
        return mPhotoList;
    }

    public List<WebsiteData> getWebsiteList() {
        return mWebsiteList;
    }

    public List<NicknameData> getNickNameList() {
        return mNicknameList;
    }

    public List<NoteData> getNotes() {
        return mNoteList;
    }

    /**
     * The list is set to null, not emptied, so getPhotoList() returns null afterwards and the
     * photos can no longer be reached from this entry.
     */
    public void clearPhotoList() {
        mPhotoList = null;
    }

    /**
     * The name's display name, or "" without one.
     */
    public String getDisplayName() {
        // Neither a missing NameData nor a null displayName produces null. Both give "".
        return mNameData != null && mNameData.displayName != null ? mNameData.displayName : "";
    }

    /**
     * The first phone number, else the first e-mail address, else "".
     */
    public String getStringFirst() {
        // Only the first phone is checked. With phones [number null, "123"] and e-mails ["a@b"],
        // this test fails on the first phone, and the method returns "a@b" even though a later
        // phone has a number.
        if (mPhoneList != null && !mPhoneList.isEmpty() && mPhoneList.get(0).mNumber != null) {
            return mPhoneList.get(0).mNumber;
        }
        // This is reached when there are no phones or the first phone's number is null. In the
        // same way, only the first e-mail is looked at.
        if (mEmailList != null && !mEmailList.isEmpty() && mEmailList.get(0).mAddress != null) {
            return mEmailList.get(0).mAddress;
        }
        return "";
    }

    /**
     * The first organization name, or "".
     */
    public String getStringForOther() {
        // Only the first organization counts. If its name is null the method returns "", even when
        // a later organization has a name.
        if (mOrganizationList != null && !mOrganizationList.isEmpty()
                && mOrganizationList.get(0).mOrganizationName != null) {
            return mOrganizationList.get(0).mOrganizationName;
        }
        return "";
    }
}
