/*
 * Turns a search outcome into RecyclerView rows: a header when there is a query, result rows up to
 * resultLimit, then a "show more" row when more results remain, or a no-results row when there are
 * none. setResults stores the query, skipped terms and results, caps the limit and refreshes the
 * list. getItemCount and getItemViewType both work out the same layout from hasSearchQuery,
 * getResultCount and resultLimit, so they must change together. Binding a result row loads its
 * entity from the database by id and sets its numbered name, a match summary and an optional Glide
 * thumbnail. Clicks on result and show-more rows go through onResultClick to the ActivityCallbacks
 * listener.
 */
package com.belbeza.lucid.mobile.app.views.search.adapter;

import android.content.Context;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belbeza.lucid.mobile.core.model.Entity;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import app.resources.DimenRes;
import app.resources.FeatureIds;
import app.resources.Id;
import app.resources.KeysApplication;
import app.resources.Layout;
import app.resources.PluralRes;
import app.resources.ResourceConfig;
import app.resources.StringResources;
import app.ui.listeners.ActivityCallbacks;
import app.content.ItalicFormatter;
import app.gallery.loader.ImageLoader;
import app.search.model.SearchResult;
import app.ui.decoration.ItemHolder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class SearchResultsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
	private static final int ITEM_TYPE_HEADER = 0;
	private static final int ITEM_TYPE_NO_RESULTS = 1;
	private static final int ITEM_TYPE_RESULT_ITEM = 2;
	private static final int ITEM_TYPE_SHOW_MORE = 3;

	public final RequestManager imageLoader;
	public final LayoutInflater inflater;
	public final RequestOptions thumbOptions;
	public List<SearchResult> results = new ArrayList<>();

	/**
	 * Number of result rows shown before the "show more" row. The view types treat any result at
	 * an index of resultLimit or above as hidden.
	 */
	public int resultLimit = 0;
	public ActivityCallbacks clickListener;
	public String searchQuery;

	/**
	 * A list of search terms that were skipped.
	 */
	public List<String> skippedTerms;

	/**
	 * A boolean feature resource chooses the thumbnail transform once for the adapter's lifetime:
	 * either fit-centre, or centre-crop with corners rounded by the thumb_icon_corner dimension.
	 */
	public SearchResultsAdapter(Context context, RequestManager imageLoader)
	{
		this.imageLoader = imageLoader;
		this.inflater = LayoutInflater.from(context);

		/*
		 * Configure image options.
		 */
		thumbOptions =
			AppUtils.getBooleanResource(FeatureIds.entity_thumb_aspect_fit)
			?	// fit
				new RequestOptions()
				.transform(new FitCenter())  // scales the image to fit size
			:	// rounded corners
				new RequestOptions()
				.transform(
					new CenterCrop(),
					new RoundedCorners(
						AppUtils.getDimensionPixelSize(DimenRes.thumb_icon_corner)
					)
				)
			;
	}

	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
	{
		RecyclerView.ViewHolder holder;
		// The header and result layouts get dedicated holders with bound fields. The no-results
		// and show-more layouts only need a plain ItemHolder.
		switch(viewType)
		{
			case ITEM_TYPE_HEADER :
			{
				holder = new HeaderViewHolder(
					inflater.inflate(
						Layout.search_list_header, parent, false
					)
				);
				break;
			}

			case ITEM_TYPE_NO_RESULTS :
			{
				holder =
					new ItemHolder(
						inflater.inflate(
							Layout.search_list_no_results,
							parent,
							false
						)
					);
				break;
			}

			case ITEM_TYPE_RESULT_ITEM :
			{
				holder = new ResultItemViewHolder(
					inflater.inflate(Layout.search_list_result_item, parent, false)
				);

				// Result rows carry the item_id and item_type tags set during binding, so the
				// listener receives the clicked view and can read the entity id from it.
				holder.itemView.setOnClickListener(this::onResultClick);
				break;
			}

			case ITEM_TYPE_SHOW_MORE :
			{
				holder =
					new ItemHolder(
						inflater.inflate(Layout.search_list_show_more, parent, false)
					);

				holder.itemView.setOnClickListener(this::onResultClick);
				break;
			}

			default :
			{
				// Any view type outside the four constants is rejected, matching the exception at
				// the end of getItemViewType.
				throw new IllegalArgumentException();
			}
		}
		return holder;
	}

	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position)
	{
		int viewType = getItemViewType(position);
		// The no-results and show-more rows have fixed content, so only the header and result rows
		// need binding.
		switch(viewType)
		{
			case ITEM_TYPE_HEADER :
			{
				bindHeaderViewHolder((HeaderViewHolder)holder, position);
				break;
			}

			case ITEM_TYPE_RESULT_ITEM :
			{
				bindResultItemViewHolder((ResultItemViewHolder)holder, position);
				break;
			}
		}
	}

	private void bindHeaderViewHolder(HeaderViewHolder holder, int position)
	{
		Timber.d("bindHeaderViewHolder: %d", position);

		holder.searchTerm.setText(
			AppUtils.getFormattedString(StringResources.search_results_for, searchQuery)
		);

		// Visibility is set in both branches because a reused header holder may still show skipped
		// words from an earlier search. For ["the", "of"] the joined text is "the, of".
		if (AppUtils.isNotEmpty(skippedTerms))
		{
			String terms =
				TextUtils.join(", ", skippedTerms);

			holder.skippedWords.setText(
				AppUtils.getFormattedString(StringResources.search_skipped_terms, terms)
			);

			holder.skippedWords.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.skippedWords.setVisibility(View.GONE);
		}

		// The count comes from the full result list, not from resultLimit. With 120 results and 50
		// shown, the header still reports the plural string for 120.
		int resultCount = getResultCount();
		String results = KeysApplication.getAppContext().getResources().getQuantityString(
			PluralRes.search_number_results, resultCount, resultCount
		);

		// For example, 21 results
		holder.resultsCount.setText(results);
	}

	private void bindResultItemViewHolder(ResultItemViewHolder holder, int position)
	{
		Timber.d("bindResultItemViewHolder: %d", position);

		// The header takes adapter position 0, so the position is shifted down by one to index the
		// results. Adapter position 1 becomes result 0.
		if (hasSearchQuery())
		{
			// Subtract for the header (first item position)
			--position;
		}

		// Each bind reads the entity from the database on the calling thread, using the id stored
		// in the search result.
		SearchResult searchResult = getResult(position);
		Entity entity = null;
		try
		{
			entity = KeysApplication.getInstance().getDatabase().getEntityDao().getEntity(searchResult.entityId);
		}
		catch (SQLException ignored)
		{

		}

		// These tags let the click listener identify the row. The entity id and the type value 3
		// travel with the view.
		holder.itemView.setTag(Id.item_id, entity.getId());
		holder.itemView.setTag(Id.item_type, (byte) 3);

		// 1, 2, 3, etc (The index in the list + the position)
		String index = String.format("%d. ", (position+1));
		// Result 0 gets the prefix "1. ". When italicised names are enabled, the name is turned
		// into a Spanned and joined with TextUtils.concat so that its styling survives.
		if(ResourceConfig.isItalicisedNames())
		{
			Spanned name = ItalicFormatter.italiciseToSpanned(entity.getName());
			CharSequence nameWithIndex = TextUtils.concat(index, name);

			holder.itemName.setText(nameWithIndex);
		}
		else
		{
			holder.itemName.setText(index.concat(entity.getName()));
		}

		/*
		 * Show each matching term and number of matches, e.g. cluster (2), coconut (1).
		 */
		StringBuilder matchesBuilder = new StringBuilder();
		// For matches [("cluster", 2), ("coconut", 1)] this builds "cluster (2), coconut (1)". The
		// separator is added only before the second and later entries.
		for (Pair<String, Integer> entry : searchResult.matches)
		{
			if (matchesBuilder.length() > 0)
			{
				matchesBuilder.append(", ");
			}
			matchesBuilder.append(entry.first)
				.append(String.format(" (%d)", entry.second));
		}

		String results =
			KeysApplication.getAppContext().getResources().getQuantityString(
				PluralRes.search_matching_terms,
				searchResult.count,
				searchResult.count
			);

		// For example, 3 matching terms; leaf orientation (2), tip orientation (1)
		holder.matchCount.setText(
			String.format(results.concat("; %s"), matchesBuilder.toString())
		);

		/*
		 * If the entity has a thumbnail image display it.
		 */
		boolean hasThumbnail = entity.getHasThumbnail();
		// The else branch resets the image view, because holders are reused across positions and
		// could otherwise keep a thumbnail from another entity.
		if (entity.getHasThumbnail())
		{
			String fullPath = AppUtils.getThumbsPath(entity.getThumbnailPath());

			ImageLoader.loadSimple(
				imageLoader,
				holder.imageView,
				fullPath,
				thumbOptions
			);
		}
		else
		{
			ImageLoader.clear(imageLoader, holder.imageView);
		}

		// Hide or show the image
		holder.imageLayout.setVisibility(hasThumbnail ? View.VISIBLE : View.GONE);
	}

	public int getResultCount()
	{
		// A null list counts as zero results, so the row layout then depends only on whether there
		// is a query.
		return results != null ? results.size() : 0;
	}

	@Override
	public int getItemCount()
	{
		// Header (when there is a search query), the results up to the limit,
		// then a "show more" row when more results remain.
		int resultsCount = getResultCount();

		boolean showSearchHeader = hasSearchQuery();

		// Example with a query, 120 results and a limit of 50: 1 + 50 + 1 gives 52 rows. With 12
		// results and a limit of 12 the count is 1 + 12 = 13, with no show-more row.
		if (resultsCount > 0)
		{
			if (resultLimit < resultsCount)
			{
				// Show header and "show more"
				return (showSearchHeader ? 1 : 0) + resultLimit + 1;
			}
			else
			{
				// Show header and all results
				return (showSearchHeader ? 1 : 0) + resultsCount;
			}
		}
		// No results leaves the header and the no-results row, or nothing without a query.
		return showSearchHeader ? 2 : 0;
	}

	@Override
	public int getItemViewType(int position)
	{
		int resultsCount = getResultCount();
		boolean showSearchHeader = hasSearchQuery();
		// Position 0 is the header only when there is a query. Without one, results start at
		// position 0.
		if (position == 0 && showSearchHeader)
		{
			return ITEM_TYPE_HEADER;
		}

		if (showSearchHeader)
		{
			// Subtract for header
			--position;
		}

		if (position < resultsCount)
		{
			if (position < resultLimit)
			{
				return ITEM_TYPE_RESULT_ITEM;
			}
			else
			{
				return ITEM_TYPE_SHOW_MORE;
			}
		}
		// This is reached for the single row after the header when the list is empty. With a query
		// and no results, position 1 maps to 0, which is not below 0, so it becomes the no-results
		// row.
		if (resultsCount == 0)
		{
			return ITEM_TYPE_NO_RESULTS;
		}
		throw new IllegalArgumentException();
	}

	/**
	 * May return null.
	 */
	public SearchResult getResult(int index)
	{
		// Returns null for a negative index or one at or beyond the list size, instead of
		// throwing.
		return index >= 0 && index < results.size() ? results.get(index) : null;
	}

	public final boolean hasSearchQuery()
	{
		// An empty or missing query removes the header row, which changes every position mapping
		// in this adapter.
		return app.input.util.AppUtils.hasText(searchQuery);
	}

	public class HeaderViewHolder extends RecyclerView.ViewHolder
	{
		public HeaderViewHolder(View itemView)
		{
			super(itemView);
			ButterKnife.bind(this, itemView);
		}

		@BindView(Id.search_term)
		public TextView searchTerm;

		@BindView(Id.skipped_words)
		public TextView skippedWords;

		@BindView(Id.results_count)
		public TextView resultsCount;
	}

	public class ResultItemViewHolder extends RecyclerView.ViewHolder
	{
		@BindView(Id.item_name)
		public TextView itemName;

		@BindView(Id.match_count)
		public TextView matchCount;

		@BindView(Id.image_layout)
		public ViewGroup imageLayout;

		@BindView(Id.image_view)
		public ImageView imageView;

		public ResultItemViewHolder(View itemView)
		{
			super(itemView);

			ButterKnife.bind(this, itemView);
		}
	}

	/**
	 * Replaces the shown results; the first page (up to 50 rows) is shown at once.
	 */
	public void setResults(String searchQuery, List<String> skippedTerms, List<SearchResult> results)
	{
		this.searchQuery = searchQuery;
		this.skippedTerms = skippedTerms;
		this.results = results;
		// The first page is capped at 50 rows. 120 results give a limit of 50 and a show-more row,
		// while 30 results give a limit of 30 and none.
		this.resultLimit = Math.min(50, getResultCount());
		notifyDataSetChanged();
	}

	public void setClickListener(ActivityCallbacks clickListener)
	{
		this.clickListener = clickListener;
	}

	public int getResultLimit()
	{
		return resultLimit;
	}

	public void setResultLimit(int resultLimit)
	{
		// This does not notify the RecyclerView, so the row count and types change on screen only
		// after a later notify call.
		this.resultLimit = resultLimit;
	}

	/**
	 * Used as the click handler for both result and show-more rows. Clicks are dropped while no
	 * listener is set.
	 */
	public final void onResultClick(View v)
	{
		if (clickListener != null)
		{
			clickListener.onViewClicked(v);
		}
	}
}
