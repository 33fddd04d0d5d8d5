/*
 * Fills the toggle holder's two text views and its switch from the row view by id; any missing or
 * mistyped view stops construction with an error naming its field. unbind is empty, so the
 * references stay set.
 */
package com.belbeza.lucid.mobile.app.views.menu;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import app.resources.Id;

public class MenuAdapter$ToggleViewHolder_ViewBinding implements Unbinder {

    public MenuAdapter$ToggleViewHolder_ViewBinding(MenuAdapter.ToggleViewHolder target, View source) {
        target.textView1 = Utils.findRequiredViewAsType(source, Id.text_view_1, "field 'textView1'", TextView.class);
        target.textView2 = Utils.findRequiredViewAsType(source, Id.text_view_2, "field 'textView2'", TextView.class);
        // The switch must be a SwitchCompat, because the adapter sets its checked state and change
        // listener through this field.
        target.toggle = Utils.findRequiredViewAsType(source, Id.toggle, "field 'toggle'", SwitchCompat.class);
    }

    @Override
    public void unbind() {
    }
}
