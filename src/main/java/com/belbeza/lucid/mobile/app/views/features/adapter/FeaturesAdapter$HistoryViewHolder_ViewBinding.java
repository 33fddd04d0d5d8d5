/*
 * Fills a history-row holder's four view fields from its inflated row when ButterKnife binds that
 * holder, looking each one up by id inside the given source view and casting it to the field's
 * type.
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
 * All four views are required, including the comments views that binding may hide. The layout must
 * contain them even for rows without comments.
 */
public class FeaturesAdapter$HistoryViewHolder_ViewBinding implements Unbinder {
  public FeaturesAdapter$HistoryViewHolder_ViewBinding(FeaturesAdapter.HistoryViewHolder target,
      View source) {
    // The quoted field name appears in the exception thrown when the id is absent or the view has
    // another type.
    target.itemName = Utils.findRequiredViewAsType(source, Id.item_name, "field 'itemName'", TextView.class);
    target.leftArrow = Utils.findRequiredViewAsType(source, Id.left_arrow, "field 'leftArrow'", ImageView.class);
    target.commentsLayout = Utils.findRequiredViewAsType(source, Id.comments_layout, "field 'commentsLayout'", ViewGroup.class);
    target.commentsText = Utils.findRequiredViewAsType(source, Id.comments_text, "field 'commentsText'", TextView.class);
  }

  @Override
  public void unbind() {
  }
}
