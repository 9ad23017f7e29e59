/*
 * A tool entry in one of two forms: a pair of selected and unselected icons, or a bitmap. isSelect
 * starts false, and the setters change the fields later.
 */
package com.ralsavan.colorbook.model;

import android.graphics.Bitmap;

public class ToolsModel {

    public int icon;
    public int un_select_icon;
    public Bitmap bitmap;
    public boolean isSelect = false;

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public void setUn_select_icon(int un_select_icon) {
        this.un_select_icon = un_select_icon;
    }

    /**
     * The bitmap constructor leaves both icon ids at 0.
     */
    public ToolsModel(Bitmap bitmap) {

        this.bitmap = bitmap;

    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public ToolsModel(int icon, int un_select_icon) {
        this.icon = icon;
        this.un_select_icon = un_select_icon;
    }


}
