/*
 * Callbacks for checking the network again or going back.
 */
package com.ralsavan.colorbook.util;

public interface ImageNetworkDialogInterface {
    void onImageCheckNetwork();

    void onImageDialogBackPress();
}
