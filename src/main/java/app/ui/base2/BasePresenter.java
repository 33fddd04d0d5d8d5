/*
 * Holds the attached view and the presenter's subscriptions. detachView disposes them and clears
 * the view. attachView replaces a disposed container, because a disposed CompositeDisposable
 * immediately disposes anything added to it.
 */
package app.ui.base2;

import io.reactivex.disposables.CompositeDisposable;

public class BasePresenter<V extends BaseView> {

    public CompositeDisposable disposables;

    public V view;


    public BasePresenter() {
        disposables = new CompositeDisposable();
    }


    public void attachView(V view) {
        this.view = view;

        if (disposables.isDisposed()) {
            // reset disposables if disposed when detaching view
            disposables = new CompositeDisposable();
        }
    }

    public void detachView() {
        disposables.dispose();
        view = null;
    }

}
