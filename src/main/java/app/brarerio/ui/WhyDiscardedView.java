package app.brarerio.ui;

import app.ui.base2.BaseView;

import java.util.List;

/**
 * Why Discarded Mvp view interface
 */
public interface WhyDiscardedView extends BaseView {

    /**
     * The second list receives the alternate-match feature ids.
     */
    void onWhyDiscardedLoaded(final List<Integer> discards, final List<Integer> unknowns);
}
