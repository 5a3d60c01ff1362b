/*
 * Pairs a CloudInfo with a string cloud type. Both fields are package-visible and stay null until
 * set.
 */
package com.velsatec.xcloud.model;

import com.velsatec.cloudsdk.CloudInfo;

public class ExtendedCloudInfo {
    String mType;
    CloudInfo mInfo;

    public CloudInfo getCloudInfo() {
        return mInfo;
    }

    public void setCloudInfo(CloudInfo info) {
        mInfo = info;
    }

    public String getCloudType() {
        return mType;
    }

    public void setCloudType(String type) {
        mType = type;
    }
}
