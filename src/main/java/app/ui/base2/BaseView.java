/*
 * Error and loading callbacks that presenters call on their attached view.
 */
package app.ui.base2;

public interface BaseView {


    void showError(String message);

    void showErrorWithThrowable(String message, Throwable throwable);

    void showLoading(boolean show);

}
