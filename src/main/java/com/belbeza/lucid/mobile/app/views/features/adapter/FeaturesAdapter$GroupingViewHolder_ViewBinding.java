/*
 * Fills the name text and arrow image of a FeaturesAdapter.GroupingViewHolder from the row view
 * when the holder is built.
 */
package com.belbeza.lucid.mobile.app.views.features.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import app.resources.Id;

/**
 * Both views are required. If either id is missing from the layout, creating the holder fails.
 */
public class FeaturesAdapter$GroupingViewHolder_ViewBinding implements Unbinder {
  public FeaturesAdapter$GroupingViewHolder_ViewBinding(FeaturesAdapter.GroupingViewHolder target,
      View source) {
    target.itemName = Utils.findRequiredViewAsType(source, Id.item_name, "field 'itemName'", TextView.class);
    // right_arrow must be an ImageView; a view of another type fails the checked cast with the
    // quoted field name.
    target.rightArrow = Utils.findRequiredViewAsType(source, Id.right_arrow, "field 'rightArrow'", ImageView.class);
  }

  @Override
  public void unbind() {
  }
}
