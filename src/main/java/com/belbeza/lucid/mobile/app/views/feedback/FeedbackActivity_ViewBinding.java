package com.belbeza.lucid.mobile.app.views.feedback;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import app.resources.Id;

import butterknife.Unbinder;
import butterknife.internal.Utils;

/**
 * Binds the toolbar. The lookup throws if the layout has no Toolbar with this id.
 */
public class FeedbackActivity_ViewBinding implements Unbinder {
  /**
   * Standard constructor - find views and fields, then bind view.
   *
   * @param activity The activity to bind.
   */
  public FeedbackActivity_ViewBinding(FeedbackActivity activity, View source) {
    //bind views to fields
    activity.mToolbar = Utils.findRequiredViewAsType(source, Id.toolbar, "field 'mToolbar'",
        Toolbar.class);
  }

  /**
   * Nothing is held that needs releasing.
   */
  @Override
  public void unbind() {
    //do nothing
  }
}
