/*
 * RecyclerView adapter for the subsets list. The activity replaces items in place and calls
 * notifyDataSetChanged. Each row's view type, 0 for a header and 1 for a subset, picks the layout
 * and holder. Subset rows show the subset name and a checked or unchecked drawable taken from the
 * item's selected flag. Taps on a row's container go to a SubsetClickListener built with this
 * adapter and the holder, and selectionListener holds the callback the activity registers.
 * getSubsetIds gives the activity's Select All logic the id of every listed item.
 */
package com.belbeza.lucid.mobile.app.views.subsets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.resources.AppResourceIds;
import app.resources.Id;
import app.resources.Layout;
import app.features.adapter.callback.FeatureSelectionCallback;
import app.subsets.ui.SubsetClickListener;
import app.subsets.items.ListItem;
import app.subsets.items.SubsetListItem;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;

public class SubsetsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public final Context context;
    public final LayoutInflater inflater;

    /**
     * The activity clears and refills this list directly. getItemCount and getSubsetIds both treat
     * null as empty.
     */
    public List<SubsetListItem> items = new ArrayList<>();
    /**
     * Set by the activity right after construction, so it is null until then.
     */
    public FeatureSelectionCallback selectionListener;

    //-------------------------------------------------------------------------
    // Construction
    //-------------------------------------------------------------------------

    public SubsetsAdapter(Context context) {
        this.context = context;
        // The inflater is created once from the context and reused for every holder.
        this.inflater = LayoutInflater.from(context);
    }

    //-------------------------------------------------------------------------
    // RecyclerView.Adapter
    //-------------------------------------------------------------------------

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // An out-of-range position throws instead of reading past the list.
        if (position < 0 || position >= getItemCount()) {
            throw new IllegalArgumentException();
        }

        return items.get(position).getViewType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than 0 or 1 throws.
        switch (viewType) {
            case 0:
                return inflateHeaderViewHolder(parent);

            case 1:
                return inflateSubsetViewHolder(parent);

            default:
                throw new IllegalArgumentException();
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // This call is kept only for its range check: an out-of-range position throws before
        // anything is bound.
        getItemViewType(position);

        // A header row (type 0) has nothing to bind.
        if (!(holder instanceof SubsetViewHolder)) return;
        SubsetViewHolder subsetHolder = (SubsetViewHolder) holder;
        ListItem item = items.get(position);

        // Only subset rows carry a name and a selected flag.
        if (item.getViewType() == 1) {
            SubsetListItem subsetItem = (SubsetListItem) item;

            // textView

            subsetHolder.textView.setText(subsetItem.subset.getName());

            // checkBox

            int resourceId = subsetItem.selected ? AppResourceIds.ic_checkmark_checked : AppResourceIds.ic_checkmark_unchecked;
            // ContextCompat loads the drawable in the same way on every API level.
            subsetHolder.checkBox.setImageDrawable(ContextCompat.getDrawable(context, resourceId));
        }
    }

    //-------------------------------------------------------------------------
    // Getters
    //-------------------------------------------------------------------------

    @NonNull
    public List<Integer> getSubsetIds() {
        // A new list is built on each call, in item order, so callers can loop over it while
        // selections change.
        List<Integer> ids = new ArrayList<>();

        if (items != null) {
            for (SubsetListItem item : items) {
                ids.add(item.subset.getId());
            }
        }

        return ids;
    }

    //-------------------------------------------------------------------------
    // Inflate ViewHolders
    //-------------------------------------------------------------------------

    private HeaderViewHolder inflateHeaderViewHolder(ViewGroup parent) {
        View view = inflater.inflate(Layout.subsets_list_header_item, parent, false);
        return new HeaderViewHolder(view);
    }

    private SubsetViewHolder inflateSubsetViewHolder(ViewGroup parent) {
        View view = inflater.inflate(Layout.subsets_list_subset_item, parent, false);
        SubsetViewHolder holder = new SubsetViewHolder(view);

        // Attached once when the holder is created rather than on each bind, so a recycled holder
        // keeps the same listener.
        holder.container.setOnClickListener(new SubsetClickListener(this, holder));

        return holder;
    }

    //-------------------------------------------------------------------------
    // ViewHolders
    //-------------------------------------------------------------------------

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {

        @BindView(Id.text_view) public TextView textView;

        public HeaderViewHolder(View itemView) {
            super(itemView);

            // Fills textView from the header layout.
            ButterKnife.bind(this, itemView);
        }

    }

    public static class SubsetViewHolder extends RecyclerView.ViewHolder {

        @BindView(Id.container) public ViewGroup container;
        @BindView(Id.text_view) public TextView textView;
        @BindView(Id.check_box) public ImageView checkBox;

        public SubsetViewHolder(View itemView) {
            // The base constructor stores itemView before bind fills the fields from it.
            super(itemView);

            // Bind subviews
            ButterKnife.bind(this, itemView);
        }
    }
}
