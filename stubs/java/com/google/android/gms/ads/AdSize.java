// Stand-in for com.google.android.gms.ads.AdSize (outside code not served by the registries here): the size constant the app uses.
package com.google.android.gms.ads;

public final class AdSize {

    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {
    }
}
