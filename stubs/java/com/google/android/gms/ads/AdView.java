// Stand-in for com.google.android.gms.ads.AdView (outside code not served by the registries here): an empty banner whose ad never loads.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A FrameLayout usable in a layout and from code; it holds no ad and makes no request.
 */
public class AdView extends FrameLayout {

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    /**
     * No ad is served here, so the banner stays empty.
     */
    public void loadAd(AdRequest adRequest) {
    }
}
