/*
 * Fills the five view fields of FeatureFragment from the inflated layout by resource id;
 * ButterKnife.bind finds this class by its name and calls it for a FeatureFragment target.
 */
package com.belbeza.lucid.mobile.app.ui;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import app.resources.Id;

public class FeatureFragment_ViewBinding implements Unbinder {

  /**
   * Each lookup is required and typed, so a layout that lacks any of these ids, or holds a
   * different view type, fails at bind time.
   */
  public FeatureFragment_ViewBinding(FeatureFragment target, View source) {
    target.mGalleryContainer = Utils.findRequiredViewAsType(source, Id.gallery_container,
      "field 'mGalleryContainer'", ViewGroup.class);
    target.mTitleLayout = Utils.findRequiredViewAsType(source, Id.title_layout,
      "field 'mTitleLayout'", ViewGroup.class);
    target.mName = Utils.findRequiredViewAsType(source, Id.name,
      "field 'mName'", TextView.class);
    target.mWebViewLayout = Utils.findRequiredViewAsType(source, Id.web_view_layout,
      "field 'mWebViewLayout'", ViewGroup.class);
    target.mWebView = Utils.findRequiredViewAsType(source, Id.web_view,
      "field 'mWebView'", WebView.class);
  }

  @Override
  public void unbind() {
  }

}
