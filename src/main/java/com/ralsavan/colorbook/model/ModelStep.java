/*
 * Gson mapping for a response shaped as data → {success, step[]}. Each step holds its own id, the
 * id of the image it belongs to, its image and two timestamps, all as strings. BitmapResponse
 * keeps a list of these steps.
 */
package com.ralsavan.colorbook.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ModelStep {

    @SerializedName("data")
    @Expose
    public Data data;

    public class Data {

        @SerializedName("success")
        @Expose
        public Integer success;
        /**
         * step stays null, not empty, when the response has no step key.
         */
        @SerializedName("step")
        @Expose
        public List<Step> step = null;

    }

    public class Step {

        @SerializedName("step_id")
        @Expose
        public String stepId;
        @SerializedName("image_id")
        @Expose
        public String imageId;
        @SerializedName("image")
        @Expose
        public String image;
        @SerializedName("created_at")
        @Expose
        public String createdAt;
        @SerializedName("updated_at")
        @Expose
        public String updatedAt;


    }
}
