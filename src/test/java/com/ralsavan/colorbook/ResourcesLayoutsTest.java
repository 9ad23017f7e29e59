/*
 * Inflates each layout listed in LAYOUTS under the app theme and checks that every view id the
 * app's code looks up is present and is of the type that code casts it to. Each row pairs a layout
 * with its id and type pairs, and one test walks all rows. A renamed id, a removed view or a
 * changed widget class therefore fails here, with the layout and id names in the message.
 */
package com.ralsavan.colorbook;

import static org.junit.Assert.assertTrue;

import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdView;
import com.ralsavan.colorbook.util.TouchImageView;
import com.ralsavan.colorbook.view.DrawView;
import com.skydoves.colorpickerview.ColorPickerView;
import com.skydoves.colorpickerview.sliders.BrightnessSlideBar;
import com.warkiz.widget.IndicatorSeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Robolectric supplies the resources, theme and inflater without a device.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourcesLayoutsTest {

    // Each layout of the app's code, then the ids its code looks up, each with the type it casts to.
    private static final Object[][] LAYOUTS = {
            {R.layout.activity_select_image, R.id.toolbar, Toolbar.class, R.id.btn_back, ImageView.class,
                    R.id.tv_toolbar_title, TextView.class, R.id.btn_offline, ImageView.class, R.id.text_no_data, TextView.class,
                    R.id.recyclerView, RecyclerView.class, R.id.btn_load_more, TextView.class},
            {R.layout.activity_fav_image, R.id.toolbar, Toolbar.class, R.id.btn_back, ImageView.class,
                    R.id.tv_toolbar_title, TextView.class, R.id.btn_offline, ImageView.class, R.id.text_no_data, TextView.class,
                    R.id.recyclerView, RecyclerView.class},
            {R.layout.activity_coloring, R.id.paintLayout, FrameLayout.class, R.id.imageView, TouchImageView.class,
                    R.id.layout_dialog, RelativeLayout.class, R.id.rec_dialog, RecyclerView.class, R.id.btn_close, ImageView.class,
                    R.id.pager_color, ViewPager.class, R.id.progress_bar, ProgressBar.class, R.id.header_rec, RecyclerView.class,
                    R.id.bottom_rec, RecyclerView.class, R.id.nativeadView, AdView.class},
            {R.layout.activity_drawing, R.id.nativeadView, LinearLayout.class, R.id.relProgress, RelativeLayout.class,
                    R.id.imgLoad, ImageView.class, R.id.bottom_layout, RelativeLayout.class, R.id.img_layout, LinearLayout.class,
                    R.id.paintLayout, FrameLayout.class, R.id.imageView, TouchImageView.class, R.id.paintView, DrawView.class,
                    R.id.btn_next, ImageView.class, R.id.btn_previous, ImageView.class, R.id.btn_undo, ImageView.class,
                    R.id.btn_redo, ImageView.class, R.id.text_steps, TextView.class, R.id.header_rec, RecyclerView.class},
            {R.layout.coloring_fragment, R.id.txt_no_data, TextView.class, R.id.recyclerView, RecyclerView.class},
            {R.layout.mycreation_item, R.id.imageView, ImageView.class, R.id.img_edit, ImageView.class, R.id.img_delete, ImageView.class},
            {R.layout.item_tools, R.id.cell, LinearLayout.class, R.id.imageView, ImageButton.class, R.id.textView, TextView.class},
            {R.layout.item_fullscreen_image, R.id.img_full_screen, ImageView.class},
            {R.layout.item_select_image, R.id.img_cat_main, ImageView.class, R.id.tv_main_cat_name, TextView.class,
                    R.id.btn_delete, ImageView.class, R.id.btn_download, ImageView.class, R.id.progressImg, ProgressBar.class},
            {R.layout.item_pagercolor, R.id.tv_color_name, TextView.class, R.id.rec_2, RecyclerView.class},
            {R.layout.layout_flag, R.id.flag_color_layout, LinearLayout.class, R.id.flag_color_code, TextView.class},
            {R.layout.dialog_internet, R.id.btn_ok, TextView.class},
            {R.layout.dialog_delete_photo, R.id.btn_close, ImageView.class, R.id.btn_right, ImageView.class},
            {R.layout.dialog_exit_paint, R.id.btn_close, ImageView.class, R.id.btn_right, ImageView.class},
            {R.layout.dialog_rating, R.id.rating_bar, RatingBar.class, R.id.btn_submit, ImageView.class, R.id.tv_no, TextView.class},
            {R.layout.dialog_feedback, R.id.edt_feedback, EditText.class, R.id.btn_submit, ImageView.class, R.id.btn_cancel, TextView.class},
            {R.layout.dialog_no_data_found, R.id.tvOk, TextView.class},
            {R.layout.dialog_show_creation, R.id.viewPager, ViewPager.class, R.id.btn_next, ImageView.class,
                    R.id.btn_previous, ImageView.class, R.id.btn_delete, ImageView.class, R.id.btn_share, ImageView.class,
                    R.id.btn_edit_image, ImageView.class, R.id.btn_close, ImageView.class},
            {R.layout.display_dialog, R.id.imageView, ImageView.class, R.id.btn_close, ImageView.class},
            {R.layout.image_dialog, R.id.imageView, ImageView.class, R.id.img_fav, ImageView.class, R.id.btn_drawing, ImageView.class,
                    R.id.btn_coloring, ImageView.class, R.id.btn_cancel, ImageView.class},
            {R.layout.dialog_select_color_pallete, R.id.colorPickerView, ColorPickerView.class,
                    R.id.brightnessSlide, BrightnessSlideBar.class, R.id.btn_close_picker, ImageView.class, R.id.btn_select_color, ImageView.class},
            {R.layout.dialog_stroke, R.id.textView, TextView.class, R.id.i_seekbar, IndicatorSeekBar.class,
                    R.id.btn_cancel, ImageView.class, R.id.btn_ok, ImageView.class},
            {R.layout.save_dialog, R.id.imageView, ImageView.class, R.id.btn_with_hint, ImageView.class,
                    R.id.btn_without_hint, ImageView.class, R.id.btn_cancel, ImageView.class, R.id.btn_done, ImageView.class},
    };

    /**
     * In each row, element 0 is a layout id; elements 1, 3, 5 and so on are view ids, each
     * followed by the Class that view must be.
     */
    @Test
    public void everyLayoutInflatesWithTheViewsItsCodeLooksUp() {
        // Wrapped in AppTheme so theme attributes used during inflation, such as those the
        // AppCompat Toolbar needs, resolve.
        ContextThemeWrapper context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        LayoutInflater inflater = LayoutInflater.from(context);
        for (Object[] row : LAYOUTS) {
            // A FrameLayout parent with attachToRoot false lets the root's layout attributes be
            // read while still returning the layout's own root, which findViewById then searches.
            View root = inflater.inflate((Integer) row[0], new FrameLayout(context), false);
            // Entry names turn the integer ids into readable names for the failure message.
            String layout = context.getResources().getResourceEntryName((Integer) row[0]);
            // Steps by 2 over the id and class pairs, so every row must hold complete pairs or
            // row[i + 1] goes past its end.
            for (int i = 1; i < row.length; i += 2) {
                View view = root.findViewById((Integer) row[i]);
                String id = layout + "/" + context.getResources().getResourceEntryName((Integer) row[i]);
                // isInstance is false for null, so a missing id fails the same way as a wrong
                // type; a subclass of the listed type passes.
                assertTrue(id + " missing or not a " + row[i + 1], ((Class<?>) row[i + 1]).isInstance(view));
            }
        }
    }
}
