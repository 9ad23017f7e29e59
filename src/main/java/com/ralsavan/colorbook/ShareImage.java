/*
 * Shows the picture saved at the path passed in the intent, with buttons to share it, to view it
 * in the creation dialog, or to go back to the start screen. The path and the painting flag are
 * read in onCreate before init and setClick use them. Every button works on that one path.
 */
package com.ralsavan.colorbook;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.ralsavan.colorbook.util.Constants;

import hari.bounceview.BounceView;

public class ShareImage extends AppCompatActivity {
    ImageView img_share;
    Button btn_share, btn_view, btn_home;
    String imagePath;
    // Colourings come with isPainting, drawings with IsDrawing, so a missing isPainting means a drawing.
    boolean isPainting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_image);
        imagePath = getIntent().getStringExtra(Constants.imgPath);
        isPainting = getIntent().getBooleanExtra(Constants.IS_PAINT, false);
        init();
        setClick();
    }

    private void init() {
        img_share = findViewById(R.id.img_share);
        btn_share = findViewById(R.id.btn_share);
        btn_view = findViewById(R.id.btn_view);
        btn_home = findViewById(R.id.btn_home);
        BounceView.addAnimTo(btn_share);
        BounceView.addAnimTo(btn_view);
        BounceView.addAnimTo(btn_home);
        // decodeFile returns null for a missing or unreadable file, which leaves the image view
        // empty.
        img_share.setImageBitmap(BitmapFactory.decodeFile(imagePath));
    }

    private void setClick() {
        btn_share.setOnClickListener(v -> Constants.shareImage(imagePath, ShareImage.this));
        btn_view.setOnClickListener(v -> Constants.showDisplayCreationDialog(ShareImage.this, isPainting, imagePath, false, null));
        btn_home.setOnClickListener(v -> {
            Intent intent = new Intent(ShareImage.this, ActivityStart.class);
            // CLEAR_TOP brings back a start screen already in the task and closes the screens
            // above it instead of stacking a new one, and finish closes this screen too.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        });
    }
}
