/*
 * One colour entry of a ModelColor set: its colour string and a package-private index.
 */
package com.ralsavan.colorbook.model;

public class ModelSetColor {

    public String color;
    int index;

}
