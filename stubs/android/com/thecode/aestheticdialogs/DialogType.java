/*
 * Stand-in for the AestheticDialogs library's dialog types used by this app.
 */
package com.thecode.aestheticdialogs;

public enum DialogType {
    ERROR,
    SUCCESS
}
