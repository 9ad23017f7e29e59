/*
 * One undo/redo record: the point where a colour changed, with the colours before and after the
 * change.
 */
package com.ralsavan.colorbook.model;

import android.graphics.Point;

public class ModelUndoRedo {
    public Point point;
    public int new_color, old_color;

    /**
     * The arguments take the old colour first, the reverse of the order in which the fields are
     * declared.
     */
    public ModelUndoRedo(Point point, int old_color, int new_color) {
        this.point = point;
        this.old_color = old_color;
        this.new_color = new_color;
    }

}
