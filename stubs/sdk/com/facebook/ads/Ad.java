// Stand-in for Facebook Audience Network's com.facebook.ads.Ad (only the members the app calls).
package com.facebook.ads;

public interface Ad {
    void loadAd();

    void destroy();
}
