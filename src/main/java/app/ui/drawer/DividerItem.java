/*
 * Drawer separator row of view type 5 with no data: getView inflates drawer_list_divider_row only
 * when no reusable view is given and binds nothing.
 */
package app.ui.drawer;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belbeza.lucid.mobile.app.R;

/**
 * Divider item for adapter.
 */
public class DividerItem implements DrawerItem {

    @Override
    public int getViewType() {
        return 5;
    }


    @Override
    public View getView(LayoutInflater inflater, View view, ViewGroup viewGroup) {

        if (view == null) {
            view = inflater.inflate(R.layout.drawer_list_divider_row, viewGroup, false);
        }

        return view;
    }
}
