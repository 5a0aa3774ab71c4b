/*
 * Stand-in for the AestheticDialogs library's click listener; it receives the dialog's builder,
 * through which the dialog is dismissed.
 */
package com.thecode.aestheticdialogs;

public interface OnDialogClickListener {
    void onClick(AestheticDialog.Builder dialog);
}
