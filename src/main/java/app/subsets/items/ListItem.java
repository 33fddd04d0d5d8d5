package app.subsets.items;

/**
 * Generic list item type that provides a consistent way to differentiate between item
 * view types when binding collection view data.
 */
public interface ListItem {

    /**
     * Returns the view type that an item should be displayed as.
     */
    int getViewType();
}
