/*
 * Keeps the most recent snackbar in one static field shared by all callers. make replaces that
 * field without dismissing the previous snackbar, and getSnackbar may return null. dismiss clears
 * the field, so a second call does nothing.
 */
package app.snackbar;

import android.view.View;

import com.google.android.material.snackbar.Snackbar;

/** Makes snackbars and remembers the last one, so a screen can dismiss a stale status. */
public final class SnackbarHelper {

    private static Snackbar snackbar;

    private SnackbarHelper() {
    }

    public static Snackbar make(View view, CharSequence text, int duration) {
        snackbar = Snackbar.make(view, text, duration);
        return snackbar;
    }

    public static Snackbar getSnackbar() {
        return snackbar;
    }

    public static void dismiss() {
        if (snackbar != null) {
            snackbar.dismiss();
            snackbar = null;
        }
    }
}
