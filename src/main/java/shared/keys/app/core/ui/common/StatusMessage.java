/*
 * Captures the activity, the show flag and the text when constructed, and acts only when run. With
 * show false it dismisses the current snackbar through SnackbarHelper and never reads the text.
 * Otherwise it finds the layout to anchor to and shows the text there for Snackbar.LENGTH_LONG.
 */
package shared.keys.app.core.ui.common;

import android.app.Activity;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;

import app.resources.Id;
import app.snackbar.SnackbarHelper;

/**
 * Shows (or, with show false, dismisses) a status line at the bottom of the activity's
 * snackbarLayout view (its content view when it has none), through SnackbarHelper, so a screen
 * can dismiss it. Runs on the thread it is posted to, so post it with runOnUiThread.
 */
public class StatusMessage implements Runnable {

    public final Activity activity;
    public final boolean show;
    public final String text;

    public StatusMessage(Activity activity, boolean show, String text) {
        this.activity = activity;
        this.show = show;
        this.text = text;
    }

    @Override
    public void run() {
        if (!show) {
            SnackbarHelper.dismiss();
            return;
        }
        // Falling back to android.R.id.content lets activities without a snackbarLayout view still
        // show the message, anchored to the whole content area.
        View layout = activity.findViewById(Id.snackbarLayout);
        if (layout == null) {
            layout = activity.findViewById(android.R.id.content);
        }
        SnackbarHelper.make(layout, text, Snackbar.LENGTH_LONG).show();
    }
}
