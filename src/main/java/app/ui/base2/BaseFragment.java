package app.ui.base2;

import androidx.fragment.app.Fragment;

import timber.log.Timber;

/**
 * Subclasses override the BaseView methods to change what the user sees; here they only pass their
 * arguments to Timber.
 */
public abstract class BaseFragment extends Fragment implements BaseView {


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

}
