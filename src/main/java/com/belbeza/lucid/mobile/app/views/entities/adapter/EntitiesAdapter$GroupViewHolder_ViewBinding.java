/*
 * Fills the four view fields of an EntitiesAdapter.GroupViewHolder from a row view and nulls them
 * again on unbind. findRequiredViewAsType fails when an id is missing or a view has another type.
 * Clearing target makes a repeated unbind throw.
 */
package com.belbeza.lucid.mobile.app.views.entities.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import app.resources.Id;

public class EntitiesAdapter$GroupViewHolder_ViewBinding implements Unbinder {

    /**
     * Null once unbind has run.
     */
    private EntitiesAdapter.GroupViewHolder target;

    /**
     * Uses the same four ids as the entity binding but not text_layout; both group row layouts
     * must provide them.
     */
    public EntitiesAdapter$GroupViewHolder_ViewBinding(EntitiesAdapter.GroupViewHolder target,
                                                                      View source) {
        this.target = target;
    target.imageLayout = Utils.findRequiredViewAsType(source, Id.image_layout, "field 'imageLayout'", ViewGroup.class);
    target.imageView = Utils.findRequiredViewAsType(source, Id.image_view, "field 'imageView'", ImageView.class);
    target.itemName = Utils.findRequiredViewAsType(source, Id.item_name, "field 'itemName'", TextView.class);
    target.otherName = Utils.findRequiredViewAsType(source, Id.other_name, "field 'otherName'", TextView.class);
  }

    @Override
    public void unbind() {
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
