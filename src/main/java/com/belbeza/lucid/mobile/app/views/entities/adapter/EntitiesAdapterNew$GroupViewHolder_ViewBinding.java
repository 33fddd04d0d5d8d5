package com.belbeza.lucid.mobile.app.views.entities.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import c.b.c_2;

import app.resources.Id;

public class EntitiesAdapterNew$GroupViewHolder_ViewBinding implements Unbinder {
    /**
     * Uses the same four ids as the entity binding but not text_layout; both group row layouts
     * must provide them.
     */
    public EntitiesAdapterNew$GroupViewHolder_ViewBinding(EntitiesAdapterNew.GroupViewHolder target,
                                                                      View source) {
    target.imageLayout = c_2.d(source, Id.image_layout, "field 'imageLayout'", ViewGroup.class);
    target.imageView = c_2.d(source, Id.image_view, "field 'imageView'", ImageView.class);
    target.itemName = c_2.d(source, Id.item_name, "field 'itemName'", TextView.class);
    target.otherName = c_2.d(source, Id.other_name, "field 'otherName'", TextView.class);
  }
}
