/*
 * Sets SplashScreenActivity's image view from the layout when the activity calls ButterKnife.bind,
 * and clears it again on unbind.
 */
package com.belbeza.lucid.mobile.app.ui;

import android.view.View;
import android.widget.ImageView;

import app.resources.Id;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class SplashScreenActivity_ViewBinding implements Unbinder {
  private SplashScreenActivity target;

  public SplashScreenActivity_ViewBinding(SplashScreenActivity target, View source) {
    this.target = target;
    // Throws if the layout lacks image_view or that view is not an ImageView.
    target.mImageView = Utils.findRequiredViewAsType(source, Id.image_view, "field 'mImageView'", ImageView.class);
  }

  @Override
  public void unbind() {
    SplashScreenActivity target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    target.mImageView = null;
  }
}
