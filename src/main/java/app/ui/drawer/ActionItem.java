/*
 * Drawer row of view type 4 showing an icon and a text resource. It inflates
 * drawer_list_action_row only when no view is given for reuse.
 */
package app.ui.drawer;

import static app.input.util.AppUtils.hasText;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belbeza.lucid.mobile.app.R;

/**
 * Drawer action item for adapter.
 */
@SuppressWarnings("unused")
public class ActionItem implements DrawerItem {

    public final String label;
    public final int    iconRes;
    public final int    textRes;


    public ActionItem(String label, int iconRes, int textRes) {

        this.label = label;
        this.iconRes = iconRes;
        this.textRes = textRes;
    }


    @Override
    public int getViewType() {
        // DrawerAdapter enables this type, since only types 0 and 1 are disabled there.
        return 4;
    }


    @Override
    public View getView(LayoutInflater inflater, View view, ViewGroup viewGroup) {

        if (view == null)
            view = inflater.inflate(R.layout.drawer_list_action_row, viewGroup, false);

        ImageView iconView = view.findViewById(R.id.icon);
        TextView textView = view.findViewById(R.id.text1);

        // Icon and text are set on every call, so a recycled row never keeps the previous item's
        // content.
        iconView.setImageResource(iconRes);

        // the label field is not checked here; the text resource is shown
        if (hasText(null))
            textView.setText(null);
        else
            textView.setText(textRes);

        return view;
    }
}
