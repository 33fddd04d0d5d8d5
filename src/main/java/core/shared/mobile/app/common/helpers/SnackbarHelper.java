package core.shared.mobile.app.common.helpers;

import android.view.View;

import com.google.android.material.snackbar.Snackbar;

/**
 * Makes the app's snackbars.
 */
public class SnackbarHelper {

    public static Snackbar make(View view, CharSequence text, int duration) {
        return Snackbar.make(view, text, duration);
    }
}
