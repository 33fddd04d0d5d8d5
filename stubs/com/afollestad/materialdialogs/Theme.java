/*
 * Stand-in for material-dialogs 0.9.x (com.afollestad.materialdialogs), written for this project.
 * The served material-dialogs 0.9.x is built on the old support library (appcompat-v7) and cannot
 * run beside AndroidX, so the members the app calls are provided here on top of
 * androidx.appcompat.app.AlertDialog.
 */
package com.afollestad.materialdialogs;

/**
 * The dialog theme; chooses the AppCompat alert dialog theme the dialog is built with.
 */
public enum Theme {
    /**
     * Only LIGHT exists here; material-dialogs also has DARK.
     */
    LIGHT(androidx.appcompat.R.style.Theme_AppCompat_Light_Dialog_Alert);

    final int styleRes;

    Theme(int styleRes) {
        this.styleRes = styleRes;
    }
}
