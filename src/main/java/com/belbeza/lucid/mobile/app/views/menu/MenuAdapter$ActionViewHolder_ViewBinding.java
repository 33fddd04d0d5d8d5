/*
 * Looks up the action row's two text views and its image view by id inside the row view and stores
 * them on the holder's fields. Each lookup fails with an error naming the field if the id is
 * absent or the view has another type.
 */
package com.belbeza.lucid.mobile.app.views.menu;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import app.resources.Id;

public class MenuAdapter$ActionViewHolder_ViewBinding implements Unbinder {

    public MenuAdapter$ActionViewHolder_ViewBinding(MenuAdapter.ActionViewHolder target, View source) {
        target.textView1 = Utils.findRequiredViewAsType(source, Id.text_view_1, "field 'textView1'", TextView.class);
        target.textView2 = Utils.findRequiredViewAsType(source, Id.text_view_2, "field 'textView2'", TextView.class);
        target.imageView = Utils.findRequiredViewAsType(source, Id.image_view, "field 'imageView'", ImageView.class);
    }

    /**
     * Clears nothing, so the holder keeps its view references after unbinding.
     */
    @Override
    public void unbind() {
    }
}
