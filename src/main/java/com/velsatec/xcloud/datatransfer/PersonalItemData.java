/*
 * Holds one selectable row of the transfer list: an integer type code fixed at construction, plus
 * enable, checked, timestamp and count state that callers change through setters. Two parallel
 * switches, getIconId and getTextId, turn the type code into a drawable resource and a string
 * resource. getDate renders the stored timestamp as text. No code is validated, so a type outside
 * the listed cases gets 0 from both lookups.
 */
package com.velsatec.xcloud.datatransfer;

import android.text.format.DateFormat;

import com.velsatec.xcloud.R;
import com.velsatec.xcloud.model.ListItem;

public class PersonalItemData extends ListItem {
    private int mType;
    private boolean mIsEnable;
    /**
     * Stored as epoch milliseconds and left at 0 until setDate runs, so getDate on a fresh item
     * formats the epoch instant itself.
     */
    private long mDate;
    private boolean mIsChecked;
    private int mNumbers;

    /**
     * Passes 0 to the ListItem constructor and sets the enable flag explicitly; the checked flag,
     * date and count start at Java defaults.
     */
    public PersonalItemData(int type, boolean isEnable) {
        super(0);
        mType = type;
        mIsEnable = isEnable;
    }

    /**
     * Uses ListItem's no-argument constructor and leaves mIsEnable false, so an item built here
     * starts disabled until setEnable(true) is called.
     */
    public PersonalItemData(int type) {
        mType = type;
    }

    public int getType() {
        return mType;
    }

    public int getIconId() {
        // Codes with no case leave iconId at 0; for example, type 3 or 64 returns 0.
        int iconId = 0;
        switch (mType) {
            case 1:
                iconId = R.drawable.ic_contact_am;
                break;

            case 2:
                iconId = R.drawable.ic_message_am;
                break;

            case 32:
                iconId = R.drawable.ic_picture;
                break;

            case 96:
                iconId = R.drawable.ic_video;
                break;

            case 128:
                iconId = R.drawable.ic_music;
                break;

            case 8:
                iconId = R.drawable.ic_canlendar_am;
                break;

            case 16384:
                iconId = R.drawable.ic_system_settings;
                break;

            case 256:
                iconId = R.drawable.ic_notebook;
                break;

            case 512:
                iconId = R.drawable.ic_bookmark_am;
                break;

            case 1024:
                iconId = R.drawable.ic_calllog;
                break;

            case 19:
                iconId = R.drawable.ic_recycle_bin;
                break;

            case 8192:
                iconId = R.drawable.ic_wlan;
                break;

            case 4096:
                iconId = R.drawable.ic_fm;
                break;

            // These types share the generic settings icon
            case 17:
            case 18:
            case 20:
                iconId = R.drawable.ic_settings;
                break;
        }
        return iconId;
    }

    public int getTextId() {
        // Matches getIconId case for case, except that 18 gets its own label while sharing the
        // settings icon with 17 and 20; unlisted codes return 0.
        int textId = 0;

        switch (mType) {
            case 1:
                textId = R.string.contact_module;
                break;

            case 2:
                textId = R.string.message_module;
                break;

            case 32:
                textId = R.string.picture_module;
                break;

            case 96:
                textId = R.string.video_module;
                break;

            case 128:
                textId = R.string.music_module;
                break;

            case 8:
                textId = R.string.calendar_module;
                break;

            case 16384:
                textId = R.string.system_settings_module;
                break;

            case 256:
                textId = R.string.notebook_module;
                break;

            case 512:
                textId = R.string.bookmark_module;
                break;

            case 1024:
                textId = R.string.calllog_module;
                break;

            case 19:
                textId = R.string.recycle_module;
                break;

            case 8192:
                textId = R.string.wlan_module;
                break;

            case 4096:
                textId = R.string.fm_module;
                break;

            case 18:
                textId = R.string.other_module;
                break;

            // These types share the generic settings label
            case 17:
            case 20:
                textId = R.string.settings;
                break;
        }
        return textId;
    }

    public boolean isEnable() {
        return mIsEnable;
    }

    public void setEnable(boolean isEnable) {
        this.mIsEnable = isEnable;
    }

    public boolean isChecked() {
        return mIsChecked;
    }

    public void setChecked(boolean isChecked) {
        this.mIsChecked = isChecked;
    }

    public String getDate() {
        // Reads mDate as milliseconds in the device's default time zone and builds a new String on
        // each call.
        return DateFormat.format("yyyy/MM/dd kk:mm:ss", mDate).toString();
    }

    public void setDate(long date) {
        this.mDate = date;
    }

    public int getNumber() {
        return mNumbers;
    }

    /**
     * The parameter has the same name as the field, so only the this prefix makes the assignment
     * reach the field.
     */
    public void setNumber(int mNumbers) {
        this.mNumbers = mNumbers;
    }
}
