/*
 * Binds the header row's search-term, skipped-words and result-count text views by id in the
 * inflated row. ButterKnife.bind locates this class from the holder's class name. A missing view
 * fails with the quoted field name in its message.
 */
package com.belbeza.lucid.mobile.app.views.search.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import app.resources.Id;

public class SearchResultsAdapter$HeaderViewHolder_ViewBinding implements Unbinder
{
	public SearchResultsAdapter$HeaderViewHolder_ViewBinding(SearchResultsAdapter.HeaderViewHolder holder, View view)
	{
		holder.searchTerm = Utils.findRequiredViewAsType(view, Id.search_term, "field 'searchTerm'", TextView.class);
		holder.skippedWords = Utils.findRequiredViewAsType(view, Id.skipped_words, "field 'skippedWords'", TextView.class);
		holder.resultsCount = Utils.findRequiredViewAsType(view, Id.results_count, "field 'resultsCount'", TextView.class);
	}

	@Override
	public void unbind()
	{
		// Nothing to release.
	}
}
