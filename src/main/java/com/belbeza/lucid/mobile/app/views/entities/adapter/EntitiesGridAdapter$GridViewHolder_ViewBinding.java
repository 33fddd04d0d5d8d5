package com.belbeza.lucid.mobile.app.views.entities.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.Unbinder;

import c.b.c_2;

import app.resources.Id;

public class EntitiesGridAdapter$GridViewHolder_ViewBinding implements Unbinder {
    /**
     * entity_list_grid_view must contain both ids; the holder attaches clicks to image_layout.
     */
    public EntitiesGridAdapter$GridViewHolder_ViewBinding(EntitiesGridAdapter.GridViewHolder target,
                                                                      View source) {
    target.imageLayout = c_2.d(source, Id.image_layout, "field 'imageLayout'", ViewGroup.class);
    target.imageView = c_2.d(source, Id.image_view, "field 'imageView'", ImageView.class);
  }
}
