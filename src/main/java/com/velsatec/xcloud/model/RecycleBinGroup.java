package com.velsatec.xcloud.model;

/**
 * A module group of the recycle bin: name, number of entries and icon.
 */
public class RecycleBinGroup {
    private String mName;
    private int mNumber;
    private int mIcon;

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public int getNumber() {
        return mNumber;
    }

    public void setNumber(int number) {
        mNumber = number;
    }

    public int getIcon() {
        return mIcon;
    }

    public void setIcon(int icon) {
        mIcon = icon;
    }
}
