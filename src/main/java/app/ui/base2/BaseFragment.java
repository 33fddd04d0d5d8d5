package app.ui.base2;

import androidx.fragment.app.Fragment;

/**
 * Subclasses override the BaseView methods to change what the user sees; here they only pass their
 * arguments to d_4.
 */
public abstract class BaseFragment extends Fragment implements BaseView {


    @Override
    public void showError(final String message) {
        i.a.a_2.d_4.b("Error: %s", message);
    }

    @Override
    public void showErrorWithThrowable(final String message, final Throwable throwable) {
        i.a.a_2.d_4.d(throwable, "Error: %s", message);
    }

    @Override
    public void showLoading(final boolean show) {
        i.a.a_2.d_4.a("showLoading: %b", show);
    }

}
