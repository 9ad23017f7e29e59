package com.ralsavan.colorbook.model;

/**
 * Links a saved colouring file to its ref_id for re-editing.
 */
public class StoreColorModel {

    public String image_path, ref_id;


    public StoreColorModel(String image_path, String ref_id) {

        this.image_path = image_path;
        this.ref_id = ref_id;
    }
}
