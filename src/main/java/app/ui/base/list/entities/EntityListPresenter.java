/*
 * Loads the entities that match the current key selection and hands them to an EntityListView as
 * EntityItems. attachView registers for six event keys, and onEvent reloads the data on any of
 * them. It resets the scroll only for init, restart, session restore and subset changes, and it
 * also refreshes the filter text on subset changes. loadData queries on the io scheduler and
 * delivers on the main thread. It adds each subscription to disposables, so detachView cancels any
 * load still pending.
 */
package app.ui.base.list.entities;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import timber.log.Timber;

import com.belbeza.lucid.mobile.core.model.Entity;

import app.resources.KeysApplication;
import app.keyselect.event.Event;
import app.keyselect.event.EventBus;
import app.keyselect.event.EventListener;
import app.ui.base2.BasePresenter;
import app.ui.base2.BaseView;
import app.ui.base.list.model.EntityItem;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class EntityListPresenter extends BasePresenter implements EntityListContract, EventListener {


    /**
     * Stays null until the first load completes; getCount reports -1 in that state.
     */
    public List<EntityItem> entities;


    public EntityListPresenter() {
        super();
    }


    @Override
    public void onEvent(final String key, final Event event) {
        Timber.v("onEvent: %s", key);

        // The two flags let several keys share one reload call; discard and restore events reload
        // but keep the current scroll position.
        boolean loadData = false;
        boolean resetScroll = false;
        if ("init_key".equals(key)
            || "restart_key".equals(key)
            || "restore_session".equals(key)
            || "subsets_changed".equals(key)) {

            loadData = true;
            resetScroll = true;
        } else if ("entities_discarded".equals(key)
            || "entities_restored".equals(key)) {

            loadData = true;
        }
        if (loadData) {
            Timber.d("onEvent, key: %s - reloading data...", key);
            loadData(resetScroll);
        }

        // This runs right after loadData starts, not after it finishes, because the load is
        // asynchronous.
        if ("subsets_changed".equals(key)) {
            ((EntityListView) view).updateFilterText();
        }
    }

    @Override
    public Object getItem(final int position) {
        // Out-of-range positions return null; e.g. position 5 in a five-item list returns null.
        if (position >= 0 && position < entities.size()) {
            return entities.get(position);
        }
        return null;
    }

    @Override
    public void attachView(BaseView view) {
        super.attachView((EntityListView) view);

        // Each key is registered separately; onEvent tells them apart by the key string.
        EventBus.getInstance().register("init_key", this);
        EventBus.getInstance().register("restart_key", this);
        EventBus.getInstance().register("restore_session", this);
        EventBus.getInstance().register("subsets_changed", this);
        EventBus.getInstance().register("entities_discarded", this);
        EventBus.getInstance().register("entities_restored", this);
    }


    /**
     * Called inside fromCallable, so it runs on the io thread rather than the main thread.
     */
    public static Set getEntityIds() {
        return KeysApplication.getInstance().getKeySelector().getMatchingEntityIdsWithParents(true);
    }

    /**
     * Loads the entities with the given ids, or an empty list if the query fails.
     */
    public List queryEntities(final Set entityIds) {
        try {
            // A SQLException becomes an empty list, so the view shows no rows instead of an error;
            // onLoadError only sees other failures in the chain.
            return KeysApplication.getInstance().getDatabase().getEntityDao().getEntities(entityIds);
        } catch (SQLException e) {
            return new ArrayList<>();
        }
    }

    public ObservableSource<EntityItem> toEntityItem(final Object entity) {
        return Observable.just(new EntityItem((Entity) entity));
    }

    /**
     * Runs on the main thread because of observeOn; it stores the list before showing it, so
     * getItem and getCount match what is displayed.
     */
    public void onEntitiesLoaded(final boolean resetScroll, final List entities) {
        this.entities = entities;
        ((EntityListView) view).showEntities(entities);

        if (resetScroll) {
            ((EntityListView) view).resetScroll();
        }
    }

    public void onLoadError(Throwable throwable) {
        ((EntityListView) view).showErrorWithThrowable(throwable.getMessage(), throwable);
    }

    /**
     * fromIterable splits the queried list into single entities and toList gathers the EntityItems
     * back into one list. An empty query therefore still emits one empty list.
     */
    public final void loadData(final boolean resetScroll) {
        Timber.d("loadEntities...");
        disposables.add(
                Observable.fromCallable(EntityListPresenter::getEntityIds)
                        .map(this::queryEntities)
                        // each List<Entity> queried from source will be re-emitted individually
                        .flatMap(Observable::fromIterable)
                        .flatMap(this::toEntityItem)
                        // collate back into a single list and emit one item
                        .toList()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                result -> onEntitiesLoaded(resetScroll, (List) result)
                                , error -> onLoadError((Throwable) error))
        );
    }

    @Override
    public int getCount() {
        // -1 separates "not loaded yet" from a loaded but empty list, which gives 0.
        return entities != null ? entities.size() : -1;
    }

    @Override
    public void detachView() {
        super.detachView();
        // super.detachView has already disposed any pending load and cleared the view; this stops
        // further event callbacks.
        EventBus.getInstance().unregister(this);
    }

}
