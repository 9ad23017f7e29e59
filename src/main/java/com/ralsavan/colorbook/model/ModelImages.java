/*
 * Gson mapping for a response shaped as data → {success, images[]}. Each image carries its id,
 * category id, name, image and color_image fields, an active flag and a creation time, all as
 * strings.
 */
package com.ralsavan.colorbook.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ModelImages {

    @SerializedName("data")
    @Expose
    public Data data;


    public class Data {

        /**
         * success is a boxed Integer, so it stays null when the key is absent.
         */
        @SerializedName("success")
        @Expose
        public Integer success;
        /**
         * images defaults to null, so a response without this key leaves it null rather than
         * empty.
         */
        @SerializedName("images")
        @Expose
        public List<Image> images = null;

    }


    public class Image {

        @SerializedName("image_id")
        @Expose
        public String imageId;
        @SerializedName("category_id")
        @Expose
        public String categoryId;
        @SerializedName("name")
        @Expose
        public String name;
        @SerializedName("image")
        @Expose
        public String image;
        @SerializedName("color_image")
        @Expose
        public String colorImage;
        @SerializedName("is_active")
        @Expose
        public String isActive;
        @SerializedName("created_at")
        @Expose
        public String createdAt;

    }

}
