package app.subsets.items;

import com.belbeza.lucid.mobile.core.model.Subset;

import lombok.Getter;
import lombok.Setter;

/**
 * List item that contains a subset and its selection state.
 */
@Getter
@Setter
public class SubsetItem2 implements ListItem {

    public final Subset subset;

    public boolean selected;

    public SubsetItem2(final Subset subset) {
        this.subset = subset;
        this.selected = false;
    }

    @Override
    public int getViewType() {
        // SubsetClickListener toggles only items of type 1. Changing this value stops clicks from
        // toggling.
        return 1;
    }
}
