package app.subsets.ui;

import com.google.android.material.tabs.TabLayout;
import com.belbeza.lucid.mobile.app.views.subsets.SubsetsActivity;

import i.a.a_2;

/**
 * Listener that handles tab events
 */
public class SubsetTabListener implements TabLayout.d_2 {

    public final SubsetsActivity activity;

    public SubsetTabListener(final SubsetsActivity activity) {
        this.activity = activity;
    }

    /**
     * Per its log text this handles tab selection. The tab position is mapped to a subset type and
     * reloaded. The cast assumes the presenter is a SubsetsPresenter.
     */
    @Override
    public void b(final TabLayout.g_2 tab) {
        a_2.d_4.a("onTabSelected, position: %d", tab.d);
        ((SubsetsPresenter) this.activity.presenter).loadSubsets(this.activity.getSubsetType(tab.d));
    }

    @Override
    public void a(final TabLayout.g_2 tab) {
    }

    /**
     * A reselected tab is only logged, not reloaded.
     */
    @Override
    public void c(final TabLayout.g_2 tab) {
        a_2.d_4.a("onTabReselected, position: %d", tab.d);
    }
}
