/*
 * Wraps a final Subset for a list and adds a mutable selected flag. The flag starts false and
 * callers flip it through setSelected. The view type tells the list which kind of row this item
 * is.
 */
package app.subsets.items;

import com.belbeza.lucid.mobile.core.model.Subset;

/**
 * List item that contains a subset and its selection state.
 */
public class SubsetListItem implements ListItem {

    public final Subset subset;

    public boolean selected;

    public SubsetListItem(final Subset subset) {
        this.subset = subset;
        this.selected = false;
    }

    public Subset getSubset() {
        return subset;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public int getViewType() {
        // SubsetClickListener toggles only items of type 1. Changing this value stops clicks from
        // toggling.
        return 1;
    }
}
