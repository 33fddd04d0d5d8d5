/*
 * Binds each view field of EntityFragment to the view with the matching id in the inflated layout,
 * and wires the discarded-reason button to EntityFragment.onViewClicked.
 */
package com.belbeza.lucid.mobile.app.ui;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import app.resources.Id;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class EntityFragment_ViewBinding implements Unbinder {
  /**
   * Every lookup is a required lookup, so a missing id or a view of the wrong type fails here with
   * the field name in the message. As a result, no bound field is left null.
   */
  public EntityFragment_ViewBinding(final EntityFragment target, View source) {
    target.mScrollView = Utils.findRequiredViewAsType(source, Id.scroll_view, "field 'mScrollView'", NestedScrollView.class);
    target.mGalleryContainer = Utils.findRequiredViewAsType(source, Id.gallery_container, "field 'mGalleryContainer'", ViewGroup.class);
    target.mTitleLayout = Utils.findRequiredViewAsType(source, Id.title_layout, "field 'mTitleLayout'", ViewGroup.class);
    target.mName = Utils.findRequiredViewAsType(source, Id.name, "field 'mName'", TextView.class);
    target.mOtherName = Utils.findRequiredViewAsType(source, Id.other_name, "field 'mOtherName'", TextView.class);
    target.mDiscardedLayout = Utils.findRequiredViewAsType(source, Id.discarded_layout, "field 'mDiscardedLayout'", ViewGroup.class);
    target.mWebViewLayout = Utils.findRequiredViewAsType(source, Id.web_view_layout, "field 'mWebViewLayout'", ViewGroup.class);
    target.mWebView = Utils.findRequiredViewAsType(source, Id.web_view, "field 'mWebView'", WebView.class);
    View view;
    view = Utils.findRequiredView(source, Id.button_why_discarded, "method 'onViewClicked'");
    // The debouncing listener ignores a click that follows another one too quickly, so a fast
    // double tap calls onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  /**
   * Leaves the target's fields and the button's listener as they are.
   */
  @Override
  public void unbind() {
  }
}
