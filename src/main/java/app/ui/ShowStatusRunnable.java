package app.ui;

import android.app.Activity;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;

import app.resources.Id;
import app.snackbar.SnackbarHelper;

/**
 * Shows a status message in a snackbar on the activity's snackbarLayout (its content view when
 * it has none). Run it on the UI thread.
 */
public class ShowStatusRunnable implements Runnable {

    public final Activity activity;
    public final boolean longDuration;
    public final String message;

    public ShowStatusRunnable(Activity activity, boolean longDuration, String message) {
        this.activity = activity;
        this.longDuration = longDuration;
        this.message = message;
    }

    @Override
    public void run() {
        View view = activity.findViewById(Id.snackbarLayout);
        if (view == null) {
            view = activity.findViewById(android.R.id.content);
        }
        SnackbarHelper.make(view, message, longDuration ? Snackbar.LENGTH_LONG : Snackbar.LENGTH_SHORT).show();
    }
}
