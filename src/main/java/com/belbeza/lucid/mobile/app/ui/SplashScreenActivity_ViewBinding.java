package com.belbeza.lucid.mobile.app.ui;

import android.view.View;
import android.widget.ImageView;

import app.resources.Id;

import butterknife.Unbinder;
import butterknife.internal.Utils;

/**
 * Binds the splash image by id. Binding fails if the layout lacks Id.image_view or it is not an
 * ImageView.
 */
public class SplashScreenActivity_ViewBinding implements Unbinder {
  public SplashScreenActivity_ViewBinding(SplashScreenActivity target, View source) {
    target.mImageView = Utils.findRequiredViewAsType(source, Id.image_view, "field 'mImageView'", ImageView.class);
  }
}
