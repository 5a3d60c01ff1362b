/*
 * Callback that receives a map of CloudInfo values keyed by string.
 */
package com.velsatec.xcloud.model;

import com.velsatec.cloudsdk.CloudInfo;

import java.util.HashMap;

public interface CloudInfoUpdateListener {
    void onUpdateCloudInfo(HashMap<String, CloudInfo> cloudInfo);
}
