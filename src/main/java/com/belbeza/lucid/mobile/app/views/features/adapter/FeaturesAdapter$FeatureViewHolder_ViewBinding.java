/*
 * Fills the five view fields of a FeaturesAdapter.FeatureViewHolder from the row view, each looked
 * up by id when the holder is built.
 */
package com.belbeza.lucid.mobile.app.views.features.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import app.resources.Id;

/**
 * Each of the five views is required and cast to its field type. A layout lacking any of these ids
 * fails when the holder is created.
 */
public class FeaturesAdapter$FeatureViewHolder_ViewBinding implements Unbinder {
  public FeaturesAdapter$FeatureViewHolder_ViewBinding(FeaturesAdapter.FeatureViewHolder target,
      View source) {
    target.imageLayout = Utils.findRequiredViewAsType(source, Id.image_layout, "field 'imageLayout'", ViewGroup.class);
    // text_icon, image_view and right_arrow must all be ImageViews, and image_layout a ViewGroup;
    // otherwise the checked cast fails with the quoted field name.
    target.textIcon = Utils.findRequiredViewAsType(source, Id.text_icon, "field 'textIcon'", ImageView.class);
    target.imageView = Utils.findRequiredViewAsType(source, Id.image_view, "field 'imageView'", ImageView.class);
    target.itemName = Utils.findRequiredViewAsType(source, Id.item_name, "field 'itemName'", TextView.class);
    target.rightArrow = Utils.findRequiredViewAsType(source, Id.right_arrow, "field 'rightArrow'", ImageView.class);
  }

  @Override
  public void unbind() {
  }
}
