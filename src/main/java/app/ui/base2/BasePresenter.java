package app.ui.base2;

import e.a.i.a_2;

public class BasePresenter {

    public a_2 disposables;

    public BaseView view;


    public BasePresenter() {
        disposables = new a_2();
    }


    /**
     * Call before adding subscriptions, since a container disposed by detachView is replaced here.
     */
    public void attachView(BaseView view) {
        this.view = view;

        if (disposables.c) {
            // reset disposables if disposed when detaching view
            disposables = new a_2();
        }
    }

    /**
     * After this, view is null, so callbacks that cast view must not run.
     */
    public void detachView() {
        disposables.e();
        view = null;
    }

}
