package com.belbeza.lucid.mobile.app.views.images.grid;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import app.resources.Id;

/**
 * Binds the grid's RecyclerView. Binding throws if the layout has no RecyclerView with this id.
 */
public class ImageGridFragment_ViewBinding implements Unbinder {
  /**
   * Standard constructor - find views and fields, then bind view.
   *
   * @param fragment The fragment to bind.
   */
  public ImageGridFragment_ViewBinding(ImageGridFragment fragment, View source) {
    //bind views to fields
    fragment.mRecyclerView = Utils.findRequiredViewAsType(source, Id.recycler_view,
        "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    //do nothing
  }
}
