/*
 * Callbacks for choosing drawing, choosing colouring or dismissing.
 */
package com.ralsavan.colorbook.util;

public interface ImageDialogInterface {
    void onDialogDrawing();

    void onDialogColoring();

    void onDialogDismiss();
}
