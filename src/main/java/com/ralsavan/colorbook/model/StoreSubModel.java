/*
 * Groups an image id with two path strings, path and coloringPath.
 */
package com.ralsavan.colorbook.model;

public class StoreSubModel {
    public String image_id;
    public String path;
    public String coloringPath;
}
