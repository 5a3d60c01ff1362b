/*
 * Receives each ad the pool's worker delivers, posted to the main thread.
 */
package com.velsatec.xcloud.ad;

public interface AdLoadCallback<T extends AdEntity> {

    void onAdLoad(T ad);

}
