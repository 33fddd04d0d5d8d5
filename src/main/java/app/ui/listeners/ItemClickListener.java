/*
 * Declares a single callback for clicks on list rows, carrying the position and the view.
 */
package app.ui.listeners;

import android.view.View;

/** Told which list row (adapter position) was clicked, and the clicked view. */
public interface ItemClickListener {
    void onItemClicked(int position, View view);
}
