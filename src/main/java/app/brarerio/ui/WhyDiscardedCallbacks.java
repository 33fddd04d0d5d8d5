/*
 * Contract between the why-discarded screen and its presenter: attach and detach the view, and
 * start a calculation for one entity.
 */
package app.brarerio.ui;

/**
 * Why Discarded Mvp Presenter interface
 */
public interface WhyDiscardedCallbacks {

    void attachView(WhyDiscardedView view);

    void detachView();

    /**
     * Works out, in the background, which selected features discard the entity, and hands the
     * result to the view.
     */
    void calculate(int itemId);
}
