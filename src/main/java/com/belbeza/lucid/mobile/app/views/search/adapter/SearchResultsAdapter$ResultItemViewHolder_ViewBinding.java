/*
 * Fills a result row holder's name and match-count text views, its thumbnail container and its
 * image view from the inflated row when ButterKnife.bind runs in the holder's constructor. Each
 * lookup is required, so a layout without one of these ids fails at bind time and names the field.
 * Unbind has nothing to release because no listeners are attached here.
 */
package com.belbeza.lucid.mobile.app.views.search.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import app.resources.Id;

public class SearchResultsAdapter$ResultItemViewHolder_ViewBinding implements Unbinder
{
	public SearchResultsAdapter$ResultItemViewHolder_ViewBinding(SearchResultsAdapter.ResultItemViewHolder holder, View view)
	{
		holder.itemName = Utils.findRequiredViewAsType(view, Id.item_name, "field 'itemName'", TextView.class);
		holder.matchCount = Utils.findRequiredViewAsType(view, Id.match_count, "field 'matchCount'", TextView.class);
		holder.imageLayout = Utils.findRequiredViewAsType(view, Id.image_layout, "field 'imageLayout'", ViewGroup.class);
		holder.imageView = Utils.findRequiredViewAsType(view, Id.image_view, "field 'imageView'", ImageView.class);
	}

	@Override
	public void unbind()
	{
		// Nothing to release.
	}
}
