package app.brarerio.ui;

/**
 * Why Discarded Mvp Presenter interface
 */
public interface BrareRioCallbacks {

    void attachView(BrareRioView view);

    void detachView();

    /**
     * Works out, in the background, which selected features discard the entity, and hands the
     * result to the view.
     */
    void calculate(int itemId);
}
