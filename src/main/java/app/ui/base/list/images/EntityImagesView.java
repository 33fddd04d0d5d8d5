package app.ui.base.list.images;

import app.ui.base2.BaseView;
import app.ui.base.list.model.EntityItem;

import java.util.List;

/**
 * Defines the functions implemented by the view that will display the list of entities with
 * optional images.
 */
public interface EntityImagesView extends BaseView {

    /**
     * Receives the whole loaded list, which is empty when the query failed.
     */
    void showEntities(List<EntityItem> entities);

}
