/*
 * Wraps a list of StoreSubModel entries held in the field eatList.
 */
package com.ralsavan.colorbook.model;

import java.util.List;

public class EatResponse {
    public List<StoreSubModel> getEatList() {
        return eatList;
    }

    public List<StoreSubModel> eatList;
}
