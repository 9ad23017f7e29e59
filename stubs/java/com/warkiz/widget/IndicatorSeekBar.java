// Stand-in for com.warkiz.widget.IndicatorSeekBar (outside code not served by the registries here): a plain seek bar.
package com.warkiz.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * A SeekBar usable in a layout; setMax, setProgress and getProgress are SeekBar's own.
 */
public class IndicatorSeekBar extends SeekBar {

    public IndicatorSeekBar(Context context) {
        super(context);
    }

    public IndicatorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
