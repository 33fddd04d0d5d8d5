/*
 * Stand-in for material-dialogs 0.9.x (com.afollestad.materialdialogs), written for this project.
 * The served material-dialogs 0.9.x is built on the old support library (appcompat-v7) and cannot
 * run beside AndroidX, so the members the app calls are provided here on top of
 * androidx.appcompat.app.AlertDialog.
 */
package com.afollestad.materialdialogs;

/**
 * The button of a dialog that a callback is told about.
 */
public enum DialogAction {
    /**
     * Unlike material-dialogs, which also defines NEUTRAL and NEGATIVE, this stub has only
     * POSITIVE.
     */
    POSITIVE
}
