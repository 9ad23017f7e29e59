// Stand-in for com.google.android.gms.ads.InterstitialAd (outside code not served by the registries here): an ad that never loads.
package com.google.android.gms.ads;

import android.content.Context;

/**
 * isLoaded() is always false, so callers skip show() and go on at once.
 */
public final class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    /**
     * No ad is served here, so nothing loads.
     */
    public void loadAd(AdRequest adRequest) {
    }

    public boolean isLoaded() {
        return false;
    }

    /**
     * With no loaded ad there is nothing to show.
     */
    public void show() {
    }

    /**
     * A listener would only hear of a shown ad, and none is shown.
     */
    public void setAdListener(AdListener adListener) {
    }
}
