/*
 * Flag view over the colour picker that shows the picked colour as a hex string and a swatch. The
 * constructor inflates the given layout through FlagView, and init then finds the two child views.
 * The layout passed in must therefore contain flag_color_code and flag_color_layout.
 */
package com.ralsavan.colorbook.model;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.skydoves.colorpickerview.ColorEnvelope;
import com.skydoves.colorpickerview.flag.FlagView;
import com.ralsavan.colorbook.R;
import com.ralsavan.colorbook.util.Constants;

public class CustomFlag extends FlagView {

    private LinearLayout alphaTileView;
    private TextView textView;

    public CustomFlag(Context context, int layout) {
        super(context, layout);
        init();
    }

    public void init() {
        textView = findViewById(R.id.flag_color_code);
        alphaTileView = findViewById(R.id.flag_color_layout);
    }

    /**
     * Runs for each picked colour. The hex code gets a leading # and goes through
     * Constants.getTextString before it is shown.
     */
    @Override
    public void onRefresh(ColorEnvelope colorEnvelope) {
        textView.setText(Constants.getTextString("#" + colorEnvelope.getHexCode()));
        alphaTileView.setBackgroundColor(colorEnvelope.getColor());
    }
}
