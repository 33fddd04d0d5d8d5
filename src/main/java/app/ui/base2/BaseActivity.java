package app.ui.base2;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import timber.log.Timber;

import app.input.util.AppUtils;
import app.ui.dialog.ErrorDialogFragment;

/**
 * Subclasses override showError, showErrorWithThrowable and showLoading to change what the user
 * sees; here they only pass their arguments to Timber.
 */
public abstract class BaseActivity<P> extends AppCompatActivity implements BaseView {


    /**
     * The dialog gets its title, message and a false "_cancelable" flag through the arguments
     * bundle.
     */
    public void showErrorDialog(String title, String message) {
        Timber.d("showErrorDialog:%s, message: s", title, message);

        Bundle args = new Bundle();
        args.putString("_title", title);
        args.putString("_message", message);
        args.putBoolean("_cancelable", false);

        ErrorDialogFragment dialog = new ErrorDialogFragment();
        dialog.setArguments(args);
        dialog.show(getSupportFragmentManager(), "_error_dialog");
    }

    @Override
    public void showError(final String message) {
        Timber.e("Error: %s", message);
    }

    @Override
    public void showErrorWithThrowable(final String message, final Throwable throwable) {
        Timber.e(throwable, "Error: %s", message);
    }

    @Override
    public void showLoading(final boolean show) {
        Timber.d("showLoading: %b", show);
    }

    @Override
    public void setTitle(final CharSequence title) {
        super.setTitle(title);

        // The base title is always set; getSupportActionBar().setTitle only runs for text that is not blank.
        if (AppUtils.hasNonBlankText(title)) {
            getSupportActionBar().setTitle(title);
        }
    }

}
