/*
 * Fills the view fields of an EntitiesAdapter.EntityViewHolder from a row view and clears them on
 * unbind. Each lookup goes through findRequiredViewAsType, which fails on a missing id or a view
 * of another type and puts the quoted field name in the error. unbind nulls the fields and the
 * stored target, so it can run only once.
 */
package com.belbeza.lucid.mobile.app.views.entities.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import app.resources.Id;

public class EntitiesAdapter$EntityViewHolder_ViewBinding implements Unbinder {

    /**
     * Kept only so that unbind can reach the holder. It is null after unbind.
     */
    private EntitiesAdapter.EntityViewHolder target;

    /**
     * Both the left and right entity row layouts are bound with this class, so each must contain
     * all these ids.
     */
    public EntitiesAdapter$EntityViewHolder_ViewBinding(EntitiesAdapter.EntityViewHolder target,
                                                                       View source) {
        this.target = target;
    target.imageLayout = Utils.findRequiredViewAsType(source, Id.image_layout, "field 'imageLayout'", ViewGroup.class);
    target.imageView = Utils.findRequiredViewAsType(source, Id.image_view, "field 'imageView'", ImageView.class);
    // text_layout is looked up but kept only in a local; the holder has no field for it.
    ViewGroup textLayout = Utils.findRequiredViewAsType(source, Id.text_layout, "field 'textLayout'", ViewGroup.class);
    target.itemName = Utils.findRequiredViewAsType(source, Id.item_name, "field 'itemName'", TextView.class);
    target.otherName = Utils.findRequiredViewAsType(source, Id.other_name, "field 'otherName'", TextView.class);
  }

    @Override
    public void unbind() {
        // A second unbind throws instead of doing nothing.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        target.imageLayout = null;
        target.imageView = null;
        target.itemName = null;
        target.otherName = null;
        target = null;
    }
}
