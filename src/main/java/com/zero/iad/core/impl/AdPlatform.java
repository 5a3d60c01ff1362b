/*
 * Contract for one ad network adapter: bind an item, set placement and listener, load, destroy,
 * and check SDK presence.
 */
package com.zero.iad.core.impl;

import com.zero.iad.core.bean.AdItem;

public interface AdPlatform {

    boolean bindAdItem(AdItem adItem);

    void setPlacementId(String placementId);

    void setAdListener(TAdListener listener);

    void loadAd();

    void destroy();

    boolean isSdkAvailable();

}
