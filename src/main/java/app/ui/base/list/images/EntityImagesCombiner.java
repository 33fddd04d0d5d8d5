package app.ui.base.list.images;

import app.ui.base.list.model.EntityItem;

import io.reactivex.functions.BiFunction;

import java.util.List;

/**
 * Simple function that combines an entity item with its list of images, returning the item.
 */
public final class EntityImagesCombiner implements BiFunction {


    public static final EntityImagesCombiner INSTANCE = new EntityImagesCombiner();


    private EntityImagesCombiner() {
    }


    /**
     * Both inputs are cast, so the first must be an EntityItem and the second a List, or a
     * ClassCastException is thrown.
     */
    @Override
    public final Object apply(Object entity, Object images) {
        return EntityImagesPresenter.attachImages((EntityItem) entity, (List) images);
    }

}
