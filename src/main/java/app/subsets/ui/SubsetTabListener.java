package app.subsets.ui;

import com.google.android.material.tabs.TabLayout;
import com.belbeza.lucid.mobile.app.views.subsets.SubsetsActivity;

import timber.log.Timber;

/**
 * Listener that handles tab events
 */
public class SubsetTabListener implements TabLayout.OnTabSelectedListener {

    public final SubsetsActivity activity;

    public SubsetTabListener(final SubsetsActivity activity) {
        this.activity = activity;
    }

    /**
     * Handles tab selection. The tab position is mapped to a subset type and
     * reloaded. The cast assumes the presenter is a SubsetsPresenter.
     */
    @Override
    public void onTabSelected(final TabLayout.Tab tab) {
        Timber.d("onTabSelected, position: %d", tab.getPosition());
        ((SubsetsPresenter) this.activity.presenter).loadSubsets(this.activity.subsetTypeForTab(tab.getPosition()));
    }

    @Override
    public void onTabUnselected(final TabLayout.Tab tab) {
    }

    /**
     * A reselected tab is only logged, not reloaded.
     */
    @Override
    public void onTabReselected(final TabLayout.Tab tab) {
        Timber.d("onTabReselected, position: %d", tab.getPosition());
    }
}
