/*
 * Callback that receives a list of transfer items plus the one that was long-pressed.
 */
package com.velsatec.xcloud.model;

import java.util.ArrayList;

public interface OnLongclickListener {
    public void onLongclickListener(ArrayList<TransferItem> items, TransferItem onLpItem);
}
