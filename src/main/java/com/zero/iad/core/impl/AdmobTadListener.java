/*
 * TAdListener subclass adding placement-aware callbacks for a loaded list of native infos, clicks
 * and errors, all empty.
 */
package com.zero.iad.core.impl;

import com.zero.iad.core.bean.TAdError;
import com.zero.iad.core.bean.TAdNativeInfo;

import java.util.ArrayList;

public class AdmobTadListener extends TAdListener {
    public void onAdLoaded(ArrayList<TAdNativeInfo> adList, String placementid) {

    }

    public void onAdClicked(String placementid) {

    }


    public void onError(TAdError error ,String placementid) {

    }
}
