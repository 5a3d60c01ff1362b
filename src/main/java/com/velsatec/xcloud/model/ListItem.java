/*
 * Minimal holder for a package-visible int item code, which defaults to 0.
 */
package com.velsatec.xcloud.model;

public class ListItem {
    int itemCode;

    public ListItem() {

    }

    public ListItem(int itemCode) {
        this.itemCode = itemCode;
    }
}
