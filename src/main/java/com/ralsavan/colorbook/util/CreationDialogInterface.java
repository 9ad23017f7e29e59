/*
 * Dismiss callback declared twice, once for an AlertDialog and once for a Dialog.
 */
package com.ralsavan.colorbook.util;

import android.app.Dialog;

import androidx.appcompat.app.AlertDialog;

public interface CreationDialogInterface {
    void onCreationDialogDismiss(AlertDialog dialog);

    void onCreationDialogDismiss(Dialog dialog);
}
