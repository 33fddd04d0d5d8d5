package com.belbeza.lucid.mobile.app.views.entities.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import c.b.c_2;

import app.resources.Id;

public class EntitiesAdapterNew$EntityViewHolder_ViewBinding implements Unbinder {
    /**
     * Both the left and right entity row layouts are bound with this class, so each must contain
     * all these ids.
     */
    public EntitiesAdapterNew$EntityViewHolder_ViewBinding(EntitiesAdapterNew.EntityViewHolder target,
                                                                       View source) {
    target.imageLayout = c_2.d(source, Id.image_layout, "field 'imageLayout'", ViewGroup.class);
    target.imageView = c_2.d(source, Id.image_view, "field 'imageView'", ImageView.class);
    // text_layout is looked up but kept only in a local; the holder has no field for it.
    ViewGroup textLayout = c_2.d(source, Id.text_layout, "field 'textLayout'", ViewGroup.class);
    target.itemName = c_2.d(source, Id.item_name, "field 'itemName'", TextView.class);
    target.otherName = c_2.d(source, Id.other_name, "field 'otherName'", TextView.class);
  }
}
