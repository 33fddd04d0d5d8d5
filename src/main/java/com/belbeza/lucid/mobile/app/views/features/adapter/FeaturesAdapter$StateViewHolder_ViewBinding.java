/*
 * Populates a pass/fail state holder with the five views of its row when ButterKnife.bind runs for
 * that holder, finding each by id under the source view and casting it to the field's type.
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
 * All five views are required and cast to their field types. A layout lacking any of these ids
 * fails when the holder is created.
 */
public class FeaturesAdapter$StateViewHolder_ViewBinding implements Unbinder {
  public FeaturesAdapter$StateViewHolder_ViewBinding(FeaturesAdapter.StateViewHolder target,
      View source) {
    // imageLayout is typed only as ViewGroup, so any container kind in the layout is accepted for
    // it.
    target.imageLayout = Utils.findRequiredViewAsType(source, Id.image_layout, "field 'imageLayout'", ViewGroup.class);
    target.imageView = Utils.findRequiredViewAsType(source, Id.image_view, "field 'imageView'", ImageView.class);
    target.textIcon = Utils.findRequiredViewAsType(source, Id.text_icon, "field 'textIcon'", ImageView.class);
    target.itemName = Utils.findRequiredViewAsType(source, Id.item_name, "field 'itemName'", TextView.class);
    target.checkBox = Utils.findRequiredViewAsType(source, Id.check_box, "field 'checkBox'", ImageView.class);
  }

  @Override
  public void unbind() {
  }
}
