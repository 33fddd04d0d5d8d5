/*
 * Fills the five view fields of SearchActivity from a root view, for ButterKnife.bind to use.
 */
package com.belbeza.lucid.mobile.app.views.search;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.belbeza.lucid.mobile.app.R;

import butterknife.Unbinder;

import butterknife.internal.Utils;

public class SearchActivity_ViewBinding implements Unbinder {
  /**
   * Each lookup is required, so a view id that is missing from the layout or has another type
   * fails at bind time, not later.
   */
  public SearchActivity_ViewBinding(final SearchActivity target, View view) {
    target.mSearchToolbar = Utils.findRequiredViewAsType(view, R.id.search_toolbar, "field 'mSearchToolbar'", ViewGroup.class);
    target.mSearchView = Utils.findRequiredViewAsType(view, R.id.search_view, "field 'mSearchView'", SearchView.class);
    target.mBackButton = Utils.findRequiredViewAsType(view, R.id.back_button, "field 'mBackButton'", ImageButton.class);
    target.mOptionsButton = Utils.findRequiredViewAsType(view, R.id.options_button, "field 'mOptionsButton'", ImageButton.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(view, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
  }
}
