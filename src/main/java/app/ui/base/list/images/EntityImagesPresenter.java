package app.ui.base.list.images;

import com.belbeza.lucid.mobile.core.model.Entity;

import app.resources.KeysApplication;
import app.keyselect.KeySelector;
import app.ui.base2.BasePresenter;
import app.ui.base.list.model.EntityItem;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Presents a list of entities, each with its images if it has any.
 */
public class EntityImagesPresenter extends BasePresenter implements EntityImagesContract {


    /**
     * Null until setEntities runs.
     */
    public List<EntityItem> entities;

    public EntityImagesPresenter() {
        super();
    }


    @Override
    public int getCount() {
        // -1 means nothing has been loaded yet, unlike 0 for an empty result.
        return entities != null ? entities.size() : -1;
    }

    @Override
    public Object getItem(final int position) {
        // Out-of-range positions give null instead of throwing.
        if (position >= 0 && position < entities.size()) {
            return entities.get(position);
        }
        return null;
    }

    /**
     * Collects the set entity ids that are not groups, together with their group parents.
     */
    public static Set collectEntityIds() {
        KeySelector selector = KeysApplication.getInstance().getKeySelector();
        HashSet set = new HashSet<>();
        int id = -1;
        while (true) {
            // nextSetBit gives -1 once no bit remains, which ends the walk; an id of 0 also ends
            // it.
            id = selector.discardedEntities.nextSetBit(id + 1);
            if (id <= 0) {
                return set;
            }
            // A group is never added for its own bit, only as the parent of a non-group entity.
            if (selector.groupEntityIds.get(id)) {
                continue;
            }
            set.add(id);
            int parentId = selector.getEntityParent(id);
            // Parent ids of 0 or below, and parents that are not groups, are left out.
            if (parentId > 0 && selector.groupEntityIds.get(parentId)) {
                set.add(parentId);
            }
        }
    }

    /**
     * SQLException passes to the caller.
     */
    public static List loadImages(int entityId) throws SQLException {
        return KeysApplication.getInstance().getDatabase().getEntityImageDao().getImagesForEntity(entityId);
    }

    public static EntityItem attachImages(EntityItem item, List images) {
        return item;
    }

    /**
     * Loads the entities with the given ids, or an empty list if the query fails.
     */
    public List loadEntities(final Set entityIds) {
        try {
            return KeysApplication.getInstance().getDatabase().getEntityDao().getEntities(entityIds);
        } catch (SQLException e) {
            return new ArrayList<>();
        }
    }

    /**
     * Maps the {@link Entity} to an {@link EntityItem}, loading its images when the entity has any.
     */
    public ObservableSource toItemObservable(final Entity entity) {
        EntityItem emptyEntityItem = new EntityItem(entity);
        Observable entityImages;
        if (entity.getHasImages()) {
            Observable itemSource = Observable.just(emptyEntityItem);
            final int entityId = entity.getId();
            entityImages = Observable.zip(itemSource, Observable.fromCallable(() -> loadImages(entityId)).map(ArrayList::new), EntityImagesCombiner.INSTANCE);
        } else {
            entityImages = Observable.just(emptyEntityItem);
        }
        return entityImages;
    }
    /**
     * Stores the loaded items and passes them to the view.
     */
    public void setEntities(List entities) {
        // The view must be attached and implement EntityImagesView, or the cast fails.
        this.entities = entities;
        ((EntityImagesView) view).showEntities(entities);
    }

    /**
     * Something has gone wrong getting the data. Pass to the view.
     */
    public void showLoadError(Throwable error) {
        ((EntityImagesView) view).showErrorWithThrowable(error.getMessage(), error);
    }

}
