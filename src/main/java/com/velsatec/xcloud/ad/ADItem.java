/*
 * Wraps a native ad entity as a list item, passing 1 to the ListItem constructor.
 */
package com.velsatec.xcloud.ad;

import com.velsatec.xcloud.model.ListItem;

public class ADItem extends ListItem {

    public AdEntity.NativeAdEntity adEntity;

    public ADItem(AdEntity.NativeAdEntity nativeAdEntity) {
        super(1);
        adEntity = nativeAdEntity;
    }
}
