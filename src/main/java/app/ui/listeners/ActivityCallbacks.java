/*
 * Declares one callback through which clicked views are passed on to a host.
 */
package app.ui.listeners;

import android.view.View;

/**
 * Receives clicks on views that a screen, fragment or adapter hands on to its host.
 */
public interface ActivityCallbacks {
    void onViewClicked(View view);
}
