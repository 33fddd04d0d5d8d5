/*
 * Drawer row contract: a view type for recycling plus a getView that builds or rebinds the row.
 */
package app.ui.drawer;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public interface DrawerItem {

    int getViewType();

    View getView(LayoutInflater inflater, View view, ViewGroup viewGroup);
}
