/*
 * Disabled drawer header row of view type 0. Its text comes from the abstract getTitle, not
 * directly from the title field, so subclasses decide what is shown.
 */
package app.ui.drawer;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belbeza.lucid.mobile.app.R;

/**
 * Abstract header item for adapter.
 */
public abstract class HeaderItem implements DrawerItem {

    public String title;


    public HeaderItem(String title) {
        this.title = title;
    }


    @Override
    public int getViewType() {
        return 0;
    }


    @Override
    public View getView(LayoutInflater inflater, View view, ViewGroup viewGroup) {

        if (view == null) {

            view = inflater.inflate(R.layout.drawer_list_header_row, viewGroup, false);
        }

        ((TextView) view.findViewById(R.id.text1)).setText(getTitle());

        return view;
    }


    /**
     * Called on every getView, so the shown title follows the subclass's current value.
     */
    public abstract String getTitle();
}
