/*
 * Sets the numeric input and check box fields of an input-row holder by looking up ids within the
 * row view passed in and casting each to its field's type; ButterKnife.bind on that holder runs
 * this constructor.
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
public class FeaturesAdapter$InputViewHolder_ViewBinding implements Unbinder {
  public FeaturesAdapter$InputViewHolder_ViewBinding(FeaturesAdapter.InputViewHolder target,
      View source) {
    target.numericInput = Utils.findRequiredViewAsType(source, Id.numeric_input, "field 'numericInput'", TextView.class);
    target.checkBox = Utils.findRequiredViewAsType(source, Id.check_box, "field 'checkBox'", ImageView.class);
  }

  @Override
  public void unbind() {
  }
}
