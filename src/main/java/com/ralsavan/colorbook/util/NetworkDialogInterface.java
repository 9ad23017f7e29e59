/*
 * Callbacks for checking the network again or pressing back.
 */
package com.ralsavan.colorbook.util;

public interface NetworkDialogInterface {
    void onCheckNetwork();

    void onDialogBackPress();
}
