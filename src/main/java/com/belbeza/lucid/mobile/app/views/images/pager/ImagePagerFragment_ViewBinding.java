package com.belbeza.lucid.mobile.app.views.images.pager;

import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import app.resources.Id;

/**
 * Binds the pager and its position text. A missing or wrongly typed view makes binding throw.
 */
public class ImagePagerFragment_ViewBinding implements Unbinder {
  /**
   * Standard constructor - find views and fields, then bind view.
   *
   * @param fragment The fragment to bind.
   */
  public ImagePagerFragment_ViewBinding(ImagePagerFragment fragment, View source) {
    //bind views to fields
    fragment.mViewPager = Utils.findRequiredViewAsType(source, Id.view_pager,
        "field 'mViewPager'", ViewPager.class);
    // PageListener writes to this view, so it must exist in the layout.
    fragment.mTextView = Utils.findRequiredViewAsType(source, Id.text_view, "field 'mTextView'",
        TextView.class);
  }

  @Override
  public void unbind() {
    //do nothing
  }
}
