package shared.keys.app.core.ui.common;

import android.app.Activity;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;

import app.resources.Id;

/**
 * Shows (or, with show false, dismisses) a status line at the bottom of the activity's
 * snackbarLayout view. Runs on the thread it is posted to, so post it with runOnUiThread.
 */
public class StatusMessage implements Runnable {

    private static Snackbar current;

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
            if (current != null) {
                current.dismiss();
                current = null;
            }
            return;
        }
        View layout = activity.findViewById(Id.snackbarLayout);
        if (layout == null) {
            layout = activity.findViewById(android.R.id.content);
        }
        current = Snackbar.make(layout, text, Snackbar.LENGTH_LONG);
        current.show();
    }
}
