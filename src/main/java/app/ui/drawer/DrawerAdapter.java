/*
 * ArrayAdapter for the drawer list that leaves inflation and binding to each DrawerItem, passing
 * it the shared inflater and the recycled view.
 */
package app.ui.drawer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

/**
 * Adapter for drawer list.
 */
public class DrawerAdapter extends ArrayAdapter<DrawerItem> {

    public LayoutInflater inflater;


    public DrawerAdapter(Context context) {

        super(context, 0);
        inflater = LayoutInflater.from(context);
    }


    @Override
    public boolean isEnabled(int position) {

        DrawerItem item = getItem(position);
        int type = item.getViewType();

        // Headers (type 0) cannot be clicked; two-line rows (2), actions (4) and dividers (5) can.
        return type != 0 && type != 1;           // types 0, 1 are disabled
    }


    @Override
    public int getItemViewType(int position) {
        return getItem(position).getViewType();
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        return getItem(position).getView(inflater, convertView, parent);
    }


    @Override
    public int getViewTypeCount() {
        // ListView needs every type to fall in 0..count-1; the types used here go up to 5.
        return 6;
    }
}
