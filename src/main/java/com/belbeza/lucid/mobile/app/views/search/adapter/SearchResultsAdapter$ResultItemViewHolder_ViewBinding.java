package com.belbeza.lucid.mobile.app.views.search.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import c.b.c_2;

import app.resources.Id;

/**
 * Assigns the four result-row views by id; imageLayout is looked up as ViewGroup to match the
 * holder field's type.
 */
public class SearchResultsAdapter$ResultItemViewHolder_ViewBinding implements Unbinder
{
	public SearchResultsAdapter$ResultItemViewHolder_ViewBinding(SearchResultsAdapter.ResultItemViewHolder holder, View view)
	{
		holder.itemName = c_2.d(view, Id.item_name, "field 'itemName'", TextView.class);
		holder.matchCount = c_2.d(view, Id.match_count, "field 'matchCount'", TextView.class);
		holder.imageLayout = c_2.d(view, Id.image_layout, "field 'imageLayout'", ViewGroup.class);
		holder.imageView = c_2.d(view, Id.image_view, "field 'imageView'", ImageView.class);
	}

	@Override
	public void unbind()
	{
		// Nothing to release.
	}
}
