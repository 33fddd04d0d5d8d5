package app.ui.base.list.entities;

import app.ui.base2.BaseView;
import app.ui.base.list.model.EntityItem;

import java.util.List;

/**
 * Defines the functions implemented by the view that will display the list of entities returned after
 * filtering.
 */
public interface EntityListView extends BaseView {

    /**
     * Called only for the subsets_changed event, after its reload has been started.
     */
    void updateFilterText();

    /**
     * Called only after showEntities, and only for keys that reset the scroll.
     */
    void resetScroll();

    void showEntities(List<EntityItem> entities);

}
