/*
 * Drawer row of view type 2 showing a title and a subtitle, plus an integer key that the row never
 * displays. getView inflates drawer_list_view_row only without a reusable view. It always binds
 * through getTitle and getSubtitle, so a subclass overriding those changes what is shown.
 */
package app.ui.drawer;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belbeza.lucid.mobile.app.R;

/**
 * Two-line list item for adapter.
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class TwoLineItem implements DrawerItem {

    // Final, unlike title and subtitle, which are public and may change; such changes appear on
    // the next getView.
    public final int key;
    public       String title;
    public       String subtitle;


    public TwoLineItem(int key, String title, String subtitle) {

        this.key = key;
        this.title = title;
        this.subtitle = subtitle;
    }


    @Override
    public int getViewType() {
        return 2;
    }


    @Override
    public View getView(LayoutInflater inflater, View view, ViewGroup viewGroup) {

        if (view == null) {
            view = inflater.inflate(R.layout.drawer_list_view_row, viewGroup, false);
        }

        TextView titleView = view.findViewById(R.id.text1);
        TextView subtitleView = view.findViewById(R.id.text2);

        titleView.setText(getTitle());
        subtitleView.setText(getSubtitle());

        return view;
    }


    public String getSubtitle() {
        return subtitle;
    }


    public String getTitle() {
        return title;
    }
}
