/*
 * Toggles the selection of the clicked subset row, reports the new state to the adapter's optional
 * selection listener, and then redraws that row.
 */
package app.subsets.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.subsets.items.ListItem;
import app.subsets.items.SubsetListItem;

import com.belbeza.lucid.mobile.app.views.subsets.SubsetsAdapter;

/**
 * Listener that attempts to toggle subset selection state when view is clicked.
 */
public class SubsetClickListener implements View.OnClickListener {

    public final SubsetsAdapter adapter;

    public final SubsetsAdapter.SubsetViewHolder holder;

    public SubsetClickListener(final SubsetsAdapter adapter, final SubsetsAdapter.SubsetViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(final View view) {

        final int adapterPosition = this.holder.getAdapterPosition();
        // NO_POSITION means the holder is not bound to an adapter position, for example during a
        // removal, so indexing items with it would fail.
        if (adapterPosition == RecyclerView.NO_POSITION) {
            return;
        }
        final ListItem item = this.adapter.items.get(adapterPosition);

        // Find the selectable subset
        if (item.getViewType() == 1) {

            final SubsetListItem subsetItem = (SubsetListItem) item;
            subsetItem.setSelected(!subsetItem.isSelected());

            // The listener is optional.
            if (this.adapter.selectionListener != null) {
                this.adapter.selectionListener.onSelectionChanged(subsetItem.getSubset().getId(),
                        subsetItem.isSelected());
            }

            // Redraws just this row so that its displayed selection matches the toggled state.
            this.adapter.notifyItemChanged(adapterPosition);
        }
    }
}
