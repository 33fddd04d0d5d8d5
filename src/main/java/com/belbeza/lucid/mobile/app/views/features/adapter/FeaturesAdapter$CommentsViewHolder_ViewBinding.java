/*
 * Copies the row's text_view into CommentsViewHolder.textView when the holder is built.
 */
package com.belbeza.lucid.mobile.app.views.features.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import app.resources.Id;

/**
 * Every view is looked up as required, so a layout without text_view fails when the holder is
 * created.
 */
public class FeaturesAdapter$CommentsViewHolder_ViewBinding implements Unbinder {
  public FeaturesAdapter$CommentsViewHolder_ViewBinding(FeaturesAdapter.CommentsViewHolder target,
      View source) {
    // The cast is checked as well, so a text_view that is not a TextView also fails here, with the
    // field name in the error.
    target.textView = Utils.findRequiredViewAsType(source, Id.text_view, "field 'textView'", TextView.class);
  }

  @Override
  public void unbind() {
  }
}
