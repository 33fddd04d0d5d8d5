/*
 * Declares a callback that reports, under the caller's request code, which button closed a dialog
 * and the data the dialog carried.
 */
package app.ui.listener;

import java.io.Serializable;

/**
 * Receives the button a dialog was closed with (Activity.RESULT_OK for the positive button)
 * and the data the dialog was given.
 */
public interface DialogResultListener {
    void onDialogResult(int requestCode, int resultCode, Serializable data);
}
