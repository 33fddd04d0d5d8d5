/*
 * Fills DownloadsActivity's three view fields from a root view by id; a missing view or a view of
 * the wrong type fails with the field's name.
 */
package com.belbeza.lucid.mobile.app.views.settings.downloads;

import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import app.resources.Id;

public class DownloadsActivity_ViewBinding implements Unbinder {
  public DownloadsActivity_ViewBinding(DownloadsActivity target, View source) {
    target.mContainer = Utils.findRequiredViewAsType(source, Id.container, "field 'mContainer'", ViewGroup.class);
    target.mToolbar = Utils.findRequiredViewAsType(source, Id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, Id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
  }

  /**
   * Nothing is cleared, so the fields keep their views after unbinding.
   */
  @Override
  public void unbind() {
  }
}
