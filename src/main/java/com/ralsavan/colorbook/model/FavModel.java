/*
 * One fav_data row, with its id and the stored image URL, as DatabaseAccess reads and writes it.
 */
package com.ralsavan.colorbook.model;

public class FavModel {
    public int id;
    public String image_url;
}
