/*
 * Wraps a page change so it can be handed to runOnUiThread or View.post. The ViewPager, like any
 * view, must be touched only on the main thread.
 */
package app.ui;

import com.belbeza.lucid.mobile.app.ui.MainActivity;

/** Moves the main screen's pager to a page (run on the UI thread). */
public class SetPageRunnable implements Runnable {

    public final MainActivity activity;
    public final int page;

    public SetPageRunnable(MainActivity activity, int page) {
        this.activity = activity;
        this.page = page;
    }

    @Override
    public void run() {
        activity.viewPager.setCurrentItem(page);
    }
}
