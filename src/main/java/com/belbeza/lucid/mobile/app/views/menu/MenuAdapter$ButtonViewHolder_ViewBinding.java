/*
 * Finds the button by id in the row view and assigns it to the holder's button field, failing with
 * a message naming the field if it is missing or not a Button.
 */
package com.belbeza.lucid.mobile.app.views.menu;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import app.resources.Id;

public class MenuAdapter$ButtonViewHolder_ViewBinding implements Unbinder {

    public MenuAdapter$ButtonViewHolder_ViewBinding(MenuAdapter.ButtonViewHolder target, View source) {
        target.button = Utils.findRequiredViewAsType(source, Id.button, "field 'button'", Button.class);
    }

    @Override
    public void unbind() {
    }
}
