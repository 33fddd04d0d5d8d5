/*
 * Lists discarded entities in a RecyclerView whose adapter reads its rows from an
 * EntityImagesPresenter. onActivityCreated collects entity ids off the main thread, turns them
 * into items and passes them to the presenter on the main thread. showEntities then updates the
 * title count and refreshes the adapter. A row click opens a bottom MenuFragment that targets this
 * fragment, and onItemSelected carries out the chosen why-discarded or open action. openEntity
 * shows a fact sheet in a single or paged activity, or a web page when the entity has no fact
 * sheet. The presenter is attached to this view in onCreateView and detached in onDestroyView.
 */
package com.belbeza.lucid.mobile.app.views.entities.discarded;

import timber.log.Timber;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.fragment.app.DialogFragment;

import app.util.AppUtils;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belbeza.lucid.mobile.app.ui.EntityActivity;
import com.belbeza.lucid.mobile.app.ui.EntityPagerActivity;
import com.belbeza.lucid.mobile.app.views.entities.adapter.EntitiesAdapter;
import com.belbeza.lucid.mobile.app.views.why_discarded.WhyDiscardedFragment;
import com.belbeza.lucid.mobile.core.model.Entity;

import app.callback.ItemSelectionListener;
import app.callback.item.ActionItem;
import app.callback.item.ResultItem;
import app.callback.item.TextItem;
import app.content.EntityHelper;
import com.belbeza.lucid.mobile.app.views.menu.MenuFragment;

import app.resources.DimenRes;
import app.resources.FeatureIds;
import app.resources.Id;
import app.resources.Layout;
import app.resources.ResourceConfig;
import app.resources.StringResources;

import app.ui.base2.BaseFragment;
import app.ui.base2.BasePresenter;

import app.ui.base.list.DividerItemDecoration;
import app.ui.base.list.images.EntityImagesContract;
import app.ui.base.list.images.EntityImagesPresenter;
import app.ui.base.list.images.EntityImagesView;
import app.ui.base.list.model.EntityItem;

import com.bumptech.glide.Glide;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import app.ui.listeners.ActivityCallbacks;
import app.ui.listeners.ItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment for showing the discarded entities.
 */

public class DiscardedFragment extends BaseFragment
        implements
        EntityImagesView,
        ItemClickListener,
        ItemSelectionListener,
        ActivityCallbacks {

    /**
     * Valid only between onCreateView, where ButterKnife binds it, and the destruction of that
     * view.
     */
    @BindView(Id.recycler_view)
    public RecyclerView mRecyclerView;

    /**
     * Code below casts this to BasePresenter and to EntityImagesPresenter, so any other
     * implementation of the contract would fail those casts.
     */
    public EntityImagesContract presenter;
    public EntitiesAdapter adapter;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter and the adapter are created once per fragment instance and survive view
        // recreation, and the adapter reads from this same presenter.
        presenter = new EntityImagesPresenter();
        adapter = new EntitiesAdapter(getActivity(), Glide.with(getActivity()), 1);
        adapter.dataSource = presenter;
        // This fragment receives the adapter's callbacks through both listener fields.
        adapter.listener = this;
        adapter.clickListener = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(Layout.fragment_entities_discarded, container, false);
        ButterKnife.bind(this, root);

        ((BasePresenter) presenter).attachView(this);

        int padding = AppUtils.getDimensionPixelSize(DimenRes.padding_normal);
        // The child indent equals the normal padding when the entity_list_indent_children flag is
        // set, and 0 otherwise.
        int indent = AppUtils.getBooleanResource(FeatureIds.entity_list_indent_children) ? AppUtils.getDimensionPixelSize(DimenRes.padding_normal) : 0;
        DividerItemDecoration itemDecoration = new DividerItemDecoration(getActivity(), padding, indent, padding);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.addItemDecoration(itemDecoration);
        mRecyclerView.setAdapter(adapter);

        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The whole chain runs on an io thread, and its result and any error are delivered on the
        // main thread, to setEntities or showLoadError. The subscription is kept in the
        // presenter's disposables rather than in the fragment.
        EntityImagesPresenter entityPresenter = (EntityImagesPresenter) presenter;
        Timber.d("loadEntities...");
        // build the entity items in the background and hand them over on the main thread
        entityPresenter.disposables.add(Observable.fromCallable(EntityImagesPresenter::collectEntityIds)
                .map(ids -> entityPresenter.loadEntities(ids))
                .flatMap(entities -> Observable.fromIterable((List<Object>) entities))
                .flatMap(entity -> entityPresenter.toItemObservable((Entity) entity))
                .toList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(items -> entityPresenter.setEntities((List) items), error -> entityPresenter.showLoadError((Throwable) error)));
    }

    @Override
    public void showEntities(List<EntityItem> data) {
        Timber.d("onLoadEntities...");
        int count = 0;
        // For example, 5 items of which 2 have type 2 give a count of 3 in the title.
        for (EntityItem item : data) if (item.type != 2) count++; // group rows are not discarded entities
        String title = getString(StringResources.title_discarded_count, count);
        // The finally block still refreshes the adapter when setting the title throws, for example
        // when the fragment is no longer attached and getActivity returns null. The exception
        // still propagates.
        try {
            getActivity().setTitle(title);
        } finally {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroyView() {
        ((BasePresenter) presenter).detachView();
        super.onDestroyView();
    }

    @Override
    public void onItemClicked(int position, View view) {
        Timber.d("onItemClicked: %d", position);
        // Only clicks on the row itself offer the bottom menu; other views are ignored here.
        if (view.getId() == Id.entity_row_item) {
            // The entity id is read from the view's Id.item_id tag.
            showBottomMenu(AppUtils.getTagInteger(view, Id.item_id));
        }
    }

    /**
     * Offers why-discarded and open for the entity; onItemSelected handles the choice.
     */
    public final void showBottomMenu(int itemId) {
        // The menu holds a text item with the entity name, then a why-discarded action with a
        // hint, then an open action. Both actions carry itemId so that onItemSelected knows which
        // entity was chosen.
        ArrayList<ResultItem> menuItems = new ArrayList<>();
        menuItems.add(new TextItem(EntityHelper.getEntityName(itemId)));
        ActionItem whyItem = new ActionItem(Id.action_why_discarded);
        whyItem.itemId = itemId;
        whyItem.title = getString(StringResources.button_why_discarded);
        whyItem.hint = getString(StringResources.why_discarded_hint);
        menuItems.add(whyItem);
        ActionItem openItem = new ActionItem(Id.action_open);
        openItem.itemId = itemId;
        openItem.title = getString(StringResources.button_open);
        menuItems.add(openItem);
        Bundle args = new Bundle();
        args.putParcelableArrayList("_menu_items", menuItems);
        MenuFragment fragment = new MenuFragment();
        // The menu gets this fragment as its target with request code 2000. The "_bottom_menu" tag
        // is what onItemSelected uses to find and dismiss it.
        fragment.setTargetFragment(this, 2000);
        fragment.setArguments(args);
        fragment.show(getParentFragmentManager(), "_bottom_menu");
    }

    @Override
    public void onViewClicked(View view) {
        Timber.d("onViewClicked...");
        // Only the image layout is handled. Its item type and id are read from the view's tags.
        if (view.getId() == Id.image_layout) {
            byte itemType = AppUtils.getTagByte(view, Id.item_type);
            int itemId = AppUtils.getTagInteger(view, Id.item_id);
            // With thumbnails_open_factsheets on and the item check passing, a thumbnail opens the
            // entity like a row click. Otherwise it opens the item's image gallery.
            if (ResourceConfig.getBoolean(FeatureIds.thumbnails_open_factsheets) && AppUtils.hasFactSheet(itemType, itemId)) {
                openEntity(itemId);
            } else {
                AppUtils.showGalleryForItem(getActivity(), itemType, itemId);
            }
        }
    }

    /**
     * Handles an item selected in the bottom menu.
     * @param requestCode The request code of the menu
     * @param menuItem The menu item which was clicked
     */
    @Override
    public void onItemSelected(int requestCode, ResultItem menuItem) {
        Timber.d("onMenuItemSelected: %d", requestCode);
        // Only results of type 1 are treated as ActionItems, and any other type is ignored.
        if (menuItem.type == 1) {
            Timber.d("hideBottomMenu...");
            // The menu is dismissed before the next screen opens. The null check covers a menu
            // that is already gone.
            DialogFragment bottomMenu = (DialogFragment) getParentFragmentManager().findFragmentByTag("_bottom_menu");
            if (bottomMenu != null) {
                bottomMenu.dismiss();
            }

            ActionItem actionItem = (ActionItem) menuItem;
            int id = actionItem.actionId;
            if (id == Id.action_why_discarded) {
                int itemId = actionItem.itemId;
                Timber.d("openWhyDiscarded: %d", itemId);
                Bundle args = new Bundle();
                // The why-discarded sheet receives the entity id under "_item_id" and is shown
                // with the "_bottom_sheet" tag.
                args.putInt("_item_id", itemId);
                WhyDiscardedFragment fragment = new WhyDiscardedFragment();
                fragment.setArguments(args);
                fragment.show(getParentFragmentManager(), "_bottom_sheet");
            } else if (id == Id.action_open) {
                openEntity(actionItem.itemId);
            }
        }
    }

    /**
     * Looks up the entity by id in the presenter's loaded items with a linear search. It stops
     * quietly with a warning when the items are not loaded yet or the id is not among them.
     */
    public final void openEntity(int itemId) {
        Timber.d("openEntityView: %d", itemId);
        EntityImagesPresenter entityPresenter = (EntityImagesPresenter) presenter;
        EntityItem selectedItem = null;
        if (entityPresenter.entities != null) {
            for (int i = 0; i < entityPresenter.entities.size(); i++) {
                EntityItem item = entityPresenter.entities.get(i);
                if (item.id == itemId) {
                    selectedItem = item;
                    break;
                }
            }
        }
        if (selectedItem == null) {
            Timber.w("null entity for itemId: %d", itemId);
            return;
        }

        if (!selectedItem.hasFactSheet()) {
            // The name is appended to a fixed page address, and each space becomes %20, so "Red
            // Fox" becomes "Red%20Fox".
            String url = "https://species.wikimedia.org/wiki/".concat(selectedItem.name).replaceAll(" ", "%20");
            Timber.d("no factsheet, opening url: %s", url);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // The intent is started only when some app can handle it, which avoids an
            // ActivityNotFoundException.
            if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                startActivity(intent);
            }
        } else {
            if (ResourceConfig.isEntityPager()) {
                // show fact sheet in pager activity
                ArrayList<Integer> itemIds = new ArrayList<>();
                // The pager gets the ids of every type 0 item with a fact sheet, in presenter
                // order, plus the clicked id separately, so it can page through all the fact
                // sheets and start at the chosen one.
                int count = entityPresenter.getCount();
                for (int i = 0; i < count; i++) {
                    EntityItem e = (EntityItem) entityPresenter.getItem(i);
                    if (e.type == 0 && e.hasFactSheet()) {
                        itemIds.add(e.id);
                    }
                }

                Intent intent = new Intent(getActivity(), EntityPagerActivity.class);
                intent.putExtra("_item_id", itemId);
                intent.putIntegerArrayListExtra("_item_ids", itemIds);
                startActivity(intent);
            } else {
                // show fact sheet in single activity
                Intent intent = new Intent(getActivity(), EntityActivity.class);
                // The single fact sheet activity receives only the clicked entity's id.
                intent.putExtra("_item_id", itemId);
                startActivity(intent);
            }
        }
    }
}
