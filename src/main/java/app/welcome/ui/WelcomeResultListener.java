/*
 * Visibility listener for the welcome screen that launches the main activity only when navigation
 * is permanent. Non-permanent navigation does nothing here.
 */
package app.welcome.ui;

import com.belbeza.lucid.mobile.app.views.welcome.WelcomeActivity;

import app.keys.mobile.core.ui.common.VisibilityListener;

/**
 * Listener for welcome results
 */
public class WelcomeResultListener implements VisibilityListener {

    public final WelcomeActivity activity;

    public WelcomeResultListener(final WelcomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void navigate(final boolean permanent) {
        if (permanent) {
            WelcomeActivity.launchMainActivity(this.activity);
        }
    }
}
