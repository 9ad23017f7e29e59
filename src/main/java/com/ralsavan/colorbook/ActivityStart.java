package com.ralsavan.colorbook;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.ralsavan.colorbook.fragment.Coloringfragment;
import com.ralsavan.colorbook.fragment.Drawingfragment;
import com.ralsavan.colorbook.util.Constants;

import hari.bounceview.BounceView;

/**
 * Home screen: opens the picture list, the favourites and the rating dialog, and shows the user's
 * own colourings or drawings below in one of two tabs.
 */
public class ActivityStart extends AppCompatActivity {
    Button btn_pictures, btn_favourites, btn_rate, btn_my_coloring, btn_my_drawing;
    /**
     * Remembers the open tab so onResume rebuilds the same one; the screen starts on colourings.
     */
    boolean isColoringTab = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        // init has to run first, because setClick uses the buttons it looks up.
        init();
        setClick();
    }

    private void init() {
        btn_pictures = findViewById(R.id.btn_pictures);
        btn_favourites = findViewById(R.id.btn_favourites);
        btn_rate = findViewById(R.id.btn_rate);
        btn_my_coloring = findViewById(R.id.btn_my_coloring);
        btn_my_drawing = findViewById(R.id.btn_my_drawing);
        BounceView.addAnimTo(btn_pictures);
        BounceView.addAnimTo(btn_favourites);
        BounceView.addAnimTo(btn_rate);
    }

    private void setClick() {
        btn_pictures.setOnClickListener(v -> startActivity(new Intent(ActivityStart.this, ActivitySelectDrawImages.class)));
        btn_favourites.setOnClickListener(v -> startActivity(new Intent(ActivityStart.this, ActivityFavImages.class)));
        btn_rate.setOnClickListener(v -> Constants.showRatingDialog(ActivityStart.this));
        btn_my_coloring.setOnClickListener(v -> showCreations(true));
        btn_my_drawing.setOnClickListener(v -> showCreations(false));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The creation grids read their files when they are made, so the open tab is made again
        // each time this screen comes back (after a save, an edit or a delete elsewhere).
        showCreations(isColoringTab);
    }

    // The open tab's button is disabled, which also marks it as the one shown.
    private void showCreations(boolean isColoring) {
        isColoringTab = isColoring;
        btn_my_coloring.setEnabled(!isColoring);
        btn_my_drawing.setEnabled(isColoring);
        // replace drops the previous tab's fragment, so frame_container never holds both grids.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.frame_container, isColoring ? new Coloringfragment() : new Drawingfragment())
                .commit();
    }
}
