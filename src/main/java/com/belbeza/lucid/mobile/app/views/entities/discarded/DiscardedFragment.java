package com.belbeza.lucid.mobile.app.views.entities.discarded;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import b.b.k.s;
import app.util.t;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belbeza.lucid.mobile.app.ui.EntityActivity;
import com.belbeza.lucid.mobile.app.ui.EntityPagerActivity;
import com.belbeza.lucid.mobile.app.views.entities.adapter.EntitiesAdapterNew;
import com.belbeza.lucid.mobile.app.views.why_discarded.BrareRioFragment;
import com.belbeza.lucid.mobile.core.model.Entity;

import app.callback.ItemSelectionListener;
import app.callback.item.ActionItem;
import app.callback.item.ResultItem;

import app.Dimens;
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

import d.c.a.c_2;

import app.ui.listeners.ActivityCallbacks;
import app.ui.listeners.AdapterListener;

import i.a.a_2;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Fragment for showing the discarded entities.
 */

public class DiscardedFragment extends BaseFragment
        implements
        EntityImagesView,
        AdapterListener,
        ItemSelectionListener,
        ActivityCallbacks {

    @BindView
    public RecyclerView mRecyclerView;

    /**
     * Declared as the contract but cast to BasePresenter and EntityImagesPresenter below. Any
     * other implementation fails with ClassCastException.
     */
    public EntityImagesContract presenter;
    public EntitiesAdapterNew adapter;


    @Override
    public void m0(Bundle savedInstanceState) {
        super.m0(savedInstanceState);
        presenter = new EntityImagesPresenter();
        adapter = new EntitiesAdapterNew(K(), c_2.f(K()), 1);
        // The adapter reads its rows from the presenter, so the list and openEntity see the same
        // items.
        adapter.dataSource = presenter;
        adapter.itemClickListener = this;
        adapter.viewClickListener = this;
    }

    @Override
    public View o0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(Layout.fragment_entities_discarded, container, false);
        ButterKnife.b(this, root);

        ((BasePresenter) presenter).attachView(this);

        int padding = t.G(Dimens.padding_normal);
        // Child rows are indented by padding_normal only when entity_list_indent_children is
        // enabled; otherwise the indent is 0.
        int indent = t.x(FeatureIds.entity_list_indent_children) ? t.G(Dimens.padding_normal) : 0;
        DividerItemDecoration itemDecoration = new DividerItemDecoration(K(), padding, indent, padding);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(K()));
        mRecyclerView.g(itemDecoration);
        mRecyclerView.setAdapter(adapter);

        return root;
    }

    @Override
    public void j0(Bundle savedInstanceState) {
        super.j0(savedInstanceState);
        EntityImagesPresenter entityPresenter = (EntityImagesPresenter) presenter;
        // Discarded ids are resolved to entities, each one becomes an EntityItem, and the
        // collected list goes to onEntitiesLoaded. Any failure goes to onLoadError instead.
        a_2.d_4.a("loadEntities...");
        // build the entity items in the background and hand them over on the main thread
        entityPresenter.disposables.c(e.a.b_2.c(EntityImagesPresenter::getDiscardedIds)
                .f(ids -> entityPresenter.getEntities((Set) ids))
                .b(e.a.b_2::d)
                .b(entity -> entityPresenter.toEntityItem((Entity) entity))
                .k()
                .e(e.a.m.a_2.b)
                .a(e.a.h.a.a_2.a())
                .b(items -> entityPresenter.onEntitiesLoaded((List) items), error -> entityPresenter.onLoadError(error)));
    }

    @Override
    public void showEntities(List<EntityItem> data) {
        a_2.d_4.a("onLoadEntities...");
        // The title carries the item count, so an empty result shows a count of 0.
        String title = c0(StringResources.title_discarded_count, data.size());
        try {
            K().setTitle(title);
        } finally {
            // In the finally block, so the adapter call runs even if setting the title throws.
            adapter.b_4.b();
        }
    }

    @Override
    public void q0() {
        ((BasePresenter) presenter).detachView();
        super.q0();
    }

    @Override
    public void onItemClicked(int position, View view) {
        a_2.d_4.a("onItemClicked: %d", position);
        // Only clicks on the row itself open the entity; other views are ignored here.
        if (view.getId() == Id.entity_row_item) {
            openEntity(t.S(view, Id.item_id));
        }
    }

    @Override
    public void onViewClicked(View view) {
        a_2.d_4.a("onViewClicked...");
        if (view.getId() == Id.image_layout) {
            byte itemType = t.z(view, Id.item_type);
            int itemId = t.S(view, Id.item_id);
            // With thumbnails_open_factsheets on and the item check passing, a thumbnail opens the
            // entity like a row click. Otherwise it goes to t.N0.
            if (ResourceConfig.getBoolean(FeatureIds.thumbnails_open_factsheets) && t.t0(itemType, itemId)) {
                openEntity(itemId);
            } else {
                t.N0(K(), itemType, itemId);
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
        a_2.d_4.a("onMenuItemSelected: %d", requestCode);
        // Only type 1 results are handled, and the ActionItem cast below depends on that.
        if (menuItem.type == 1) {
            a_2.d_4.a("hideBottomMenu...");
            s bottomMenu = (s) s.c("_bottom_menu");
            if (bottomMenu != null) {
                bottomMenu.T0();
            }

            ActionItem actionItem = (ActionItem) menuItem;
            int id = actionItem.actionId;
            if (id == Id.action_why_discarded) {
                int itemId = actionItem.itemId;
                a_2.d_4.a("openBrareRio: %d", itemId);
                Bundle args = new Bundle();
                // BrareRioFragment reads the item from the "_item_id" argument.
                args.putInt("_item_id", itemId);
                BrareRioFragment fragment = new BrareRioFragment();
                fragment.J0(args);
                fragment.X0(s, "_bottom_sheet");
            } else if (id == Id.action_open) {
                openEntity(actionItem.itemId);
            }
        }
    }

    public final void openEntity(int itemId) {
        a_2.d_4.a("openEntityView: %d", itemId);
        EntityImagesPresenter entityPresenter = (EntityImagesPresenter) presenter;
        EntityItem selectedItem = null;
        // Linear search over the loaded items. If entities is null or no id matches, the click is
        // logged and dropped.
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
            a_2.d_4.k("null entity for itemId: %d", itemId);
            return;
        }

        if (!selectedItem.hasFactSheet()) {
            // Spaces in the name become %20, e.g. "Acacia dealbata" gives
            // ".../wiki/Acacia%20dealbata".
            String url = "https://species.wikimedia.org/wiki/".concat(selectedItem.name).replaceAll(" ", "%20");
            a_2.d_4.a("no factsheet, opening url: %s", url);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // Started only when some installed activity can handle the view intent; otherwise
            // nothing happens.
            if (intent.resolveActivity(K().getPackageManager()) != null) {
                R0(intent);
            }
        } else {
            if (ResourceConfig.useEntityPager()) {
                // show fact sheet in pager activity
                ArrayList<Integer> itemIds = new ArrayList<>();
                // The pager list holds only type 0 items with a fact sheet, in presenter order.
                // The clicked id goes separately under "_item_id".
                int count = entityPresenter.getCount();
                for (int i = 0; i < count; i++) {
                    EntityItem e = (EntityItem) entityPresenter.getItem(i);
                    if (e.type == 0 && e.hasFactSheet()) {
                        itemIds.add(e.id);
                    }
                }

                Intent intent = new Intent(K(), EntityPagerActivity.class);
                intent.putExtra("_item_id", itemId);
                intent.putIntegerArrayListExtra("_item_ids", itemIds);
                R0(intent);
            } else {
                // show fact sheet in single activity
                Intent intent = new Intent(K(), EntityActivity.class);
                intent.putExtra("_item_id", itemId);
                R0(intent);
            }
        }
    }
}
