/*
 * Holds a page's bitmaps, preview and drawing steps. The two Bitmap fields are transient, so Java
 * serialisation and Gson skip them and only the strings and lists are carried.
 */
package com.ralsavan.colorbook.model;

import android.graphics.Bitmap;

import java.util.List;

public class BitmapResponse {
    public transient Bitmap colorBitmap;
    public List<String> bitmapList;
    public String preViewImage;
    public List<ModelStep.Step> getimageStepsList() {
        return imageStepsList;
    }

    public List<ModelStep.Step> imageStepsList;
    public transient Bitmap previewBitmap;

}
