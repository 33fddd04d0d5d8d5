/*
 * Recomputes the title from the current page and tells the drawer adapter its data changed, so the
 * drawer redraws. Both steps touch views, so the runnable must run on the main thread.
 */
package app.ui;

import com.belbeza.lucid.mobile.app.ui.MainActivity;

/** Refreshes the main screen's title and the drawer counts (run on the UI thread). */
public class UpdateUiRunnable implements Runnable {

    public final MainActivity activity;

    public UpdateUiRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.setTitle(activity.getPageTitle(activity.getCurrentPage()));
        activity.drawerAdapter.notifyDataSetChanged();
    }
}
