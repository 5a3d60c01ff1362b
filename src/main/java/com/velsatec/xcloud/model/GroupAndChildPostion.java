package com.velsatec.xcloud.model;

/**
 * Position of a checked entry in the recycle bin list.
 */
public class GroupAndChildPostion {
    private int mGroupPosition;
    private int mChildPosition;

    public int getGroupPosition() {
        return mGroupPosition;
    }

    public void setGroupPosition(int groupPosition) {
        mGroupPosition = groupPosition;
    }

    public int getChildPosition() {
        return mChildPosition;
    }

    public void setChildPosition(int childPosition) {
        mChildPosition = childPosition;
    }
}
