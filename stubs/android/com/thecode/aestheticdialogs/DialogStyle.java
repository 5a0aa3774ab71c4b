/*
 * Stand-in for the AestheticDialogs library's dialog styles used by this app.
 */
package com.thecode.aestheticdialogs;

public enum DialogStyle {
    FLAT,
    TOASTER
}
