package com.velsatec.xcloud.model;

/**
 * Implemented by the owner of the list view to redraw a single row.
 */
public interface XCloudCheckedListListener {
    /*
     * <p>
     * call the function to update the view of an item of list view. pos
     * mean the position in list view.
     */
    public void onUpdateView(int pos);
}
