/*
 * Feeds a ViewPager one full-screen page per image path, inflating a page and decoding its file
 * only when the pager asks for that page. The adapter adds and removes pages in the container
 * itself. The inflated view also serves as the page key that isViewFromObject compares.
 */
package com.ralsavan.colorbook.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.ralsavan.colorbook.R;

import java.util.List;

public class FullScreenAdapter extends PagerAdapter {

    Context context;
    List<String> stringList;
    /**
     * Holds the image view of the most recently instantiated page only; each call to
     * instantiateItem overwrites it.
     */
    ImageView img_full_screen;

    public FullScreenAdapter(Context context, List<String> stringList) {
        this.context = context;
        this.stringList = stringList;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_fullscreen_image, container, false);

        img_full_screen = view.findViewById(R.id.img_full_screen);
        Bitmap bitmap = BitmapFactory.decodeFile(stringList.get(position));
        img_full_screen.setImageBitmap(bitmap);

        // The page is attached here by the adapter itself; the returned view is later handed back
        // to destroyItem for removal.
        container.addView(view);

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return stringList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
