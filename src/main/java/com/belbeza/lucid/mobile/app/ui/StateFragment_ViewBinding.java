/*
 * Fills StateFragment's five view fields from its inflated layout when the fragment calls
 * ButterKnife.bind(this, rootView). The constructor sets every field at once; unbind changes
 * nothing.
 */
package com.belbeza.lucid.mobile.app.ui;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import app.resources.Id;

public class StateFragment_ViewBinding implements Unbinder {
  /**
   * findRequiredViewAsType throws when an id is missing from the layout or its view has another
   * type, naming the field in the message.
   */
  public StateFragment_ViewBinding(StateFragment target, View source) {
    target.mGalleryContainer = Utils.findRequiredViewAsType(source, Id.gallery_container, "field 'mGalleryContainer'", ViewGroup.class);
    target.mTitleLayout = Utils.findRequiredViewAsType(source, Id.title_layout, "field 'mTitleLayout'", ViewGroup.class);
    target.mName = Utils.findRequiredViewAsType(source, Id.name, "field 'mName'", TextView.class);
    target.mWebViewLayout = Utils.findRequiredViewAsType(source, Id.web_view_layout, "field 'mWebViewLayout'", ViewGroup.class);
    target.mWebView = Utils.findRequiredViewAsType(source, Id.web_view, "field 'mWebView'", WebView.class);
  }

  @Override
  public void unbind() {
  }
}
