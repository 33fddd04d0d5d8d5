/*
 * Finds the header row's text view by id and assigns it to the holder's textView field; a missing
 * or mistyped view makes the lookup fail with an error naming that field.
 */
package com.belbeza.lucid.mobile.app.views.menu;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import app.resources.Id;

public class MenuAdapter$HeaderViewHolder_ViewBinding implements Unbinder {

    public MenuAdapter$HeaderViewHolder_ViewBinding(MenuAdapter.HeaderViewHolder target, View source) {
        target.textView = Utils.findRequiredViewAsType(source, Id.text_view, "field 'textView'", TextView.class);
    }

    @Override
    public void unbind() {
    }
}
