// Stand-in for com.google.android.gms.ads.AdListener (outside code not served by the registries here): the callback the app overrides.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }
}
