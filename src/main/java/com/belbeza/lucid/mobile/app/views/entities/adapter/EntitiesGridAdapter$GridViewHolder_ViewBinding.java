/*
 * Assigns a grid cell's image container and image view to a GridViewHolder, both of them required,
 * and clears them again on unbind.
 */
package com.belbeza.lucid.mobile.app.views.entities.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import app.resources.Id;

public class EntitiesGridAdapter$GridViewHolder_ViewBinding implements Unbinder {

    private EntitiesGridAdapter.GridViewHolder target;

    public EntitiesGridAdapter$GridViewHolder_ViewBinding(EntitiesGridAdapter.GridViewHolder target,
                                                                      View source) {
        this.target = target;
    target.imageLayout = Utils.findRequiredViewAsType(source, Id.image_layout, "field 'imageLayout'", ViewGroup.class);
    target.imageView = Utils.findRequiredViewAsType(source, Id.image_view, "field 'imageView'", ImageView.class);
  }

    @Override
    public void unbind() {
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        target.imageLayout = null;
        target.imageView = null;
        // Clearing target last means the null check at the top of unbind catches any repeat call.
        target = null;
    }
}
