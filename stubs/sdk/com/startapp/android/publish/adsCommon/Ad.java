// Stand-in for StartApp's com.startapp.android.publish.adsCommon.Ad.
package com.startapp.android.publish.adsCommon;

public class Ad {
}
