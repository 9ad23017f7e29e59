/*
 * Links a saved colouring file path to a ref_id. Coloringfragment looks up this ref_id by path
 * when it reopens a file for editing.
 */
package com.ralsavan.colorbook.model;

import java.util.Objects;

public class StoreColorModel {

    public String image_path, ref_id;


    public StoreColorModel(String image_path, String ref_id) {

        this.image_path = image_path;
        this.ref_id = ref_id;
    }

    // Constants.saveModel drops repeated records (an edited colouring saved again) through these.
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof StoreColorModel)) return false;
        StoreColorModel that = (StoreColorModel) o;
        // Two records are equal only when both path and ref_id match, so the same path saved with
        // a different ref_id is kept as a separate record. Null fields compare equal to null
        // fields.
        return Objects.equals(image_path, that.image_path) && Objects.equals(ref_id, that.ref_id);
    }

    @Override
    public int hashCode() {
        return Objects.hash(image_path, ref_id);
    }
}
