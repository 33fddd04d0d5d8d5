/*
 * Finds the fragment's RecyclerView by id in the inflated layout and stores it on recyclerView,
 * failing with a message naming the field if it is missing or of another type.
 */
package com.belbeza.lucid.mobile.app.views.menu;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import app.resources.Id;

public class MenuFragment_ViewBinding implements Unbinder {

    public MenuFragment_ViewBinding(MenuFragment target, View source) {
        target.recyclerView = Utils.findRequiredViewAsType(source, Id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    }

    @Override
    public void unbind() {
    }
}
