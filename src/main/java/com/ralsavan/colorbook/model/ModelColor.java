/*
 * A named colour set. setColors starts as an empty list rather than null.
 */
package com.ralsavan.colorbook.model;

import java.util.ArrayList;
import java.util.List;

public class ModelColor {

    private List<ModelSetColor> setColors = new ArrayList<>();
    public String name;


    public List<ModelSetColor> getSetColors() {
        return setColors;
    }


}
