/*
 * Fills IntroContentActivity's toolbar, web view and floating button fields from the source view
 * by id; ButterKnife's required lookup throws when a view is missing or has another type, and
 * unbind does nothing, so the fields stay set.
 */
package com.belbeza.lucid.mobile.app.views.intro;

import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.resources.Id;

public class IntroContentActivity_ViewBinding implements Unbinder {
  public IntroContentActivity_ViewBinding(IntroContentActivity target, View source) {
    target.mToolbar = Utils.findRequiredViewAsType(source, Id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mWebView = Utils.findRequiredViewAsType(source, Id.web_view, "field 'mWebView'", WebView.class);
    target.mFab = Utils.findRequiredViewAsType(source, Id.fab, "field 'mFab'", FloatingActionButton.class);
  }

  @Override
  public void unbind() {
  }
}
