/*
 * Feeds entity items from an EntityListPresenter into a RecyclerView grid, one thumbnail cell per
 * visible item. Unless unfiltered is set, only items passing isVisible count, so getItemCount and
 * onBindViewHolder each scan the data to translate between grid positions and data indexes.
 * Thumbnails load through Glide with shared center-crop, placeholder and error options built in
 * the constructor. Cell clicks go through onItemClick to the optional listener, carrying the grid
 * position.
 */
package com.belbeza.lucid.mobile.app.views.entities.adapter;

import timber.log.Timber;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;

import butterknife.BindView;
import butterknife.ButterKnife;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;

import app.resources.AppResourceIds;
import app.resources.Id;
import app.resources.Layout;
import app.resources.ResColor;
import app.ui.listeners.ItemClickListener;
import app.ui.base.list.entities.EntityListContract;
import app.ui.base.list.entities.EntityListPresenter;
import app.ui.base.list.model.EntityItem;
import app.gallery.loader.ImageLoader;

/**
 * Adapter class for managing entity items displayed in RecyclerView as a grid
 */
public class EntitiesGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public final Context context;
    public final LayoutInflater inflater;
    public final RequestManager glide;
    public final RequestOptions requestOptions;

    /**
     * When true, grid positions equal data indexes and isVisible is skipped.
     */
    public boolean unfiltered = false;
    /**
     * With the default true, every type-0 item is shown; when false, only type-0 items that have a
     * thumbnail are.
     */
    public boolean includeHidden = true;

    /**
     * Must be an EntityListPresenter, since getCount and getItem cast to it.
     */
    public EntityListContract dataSource;
    public ItemClickListener listener;


    public EntitiesGridAdapter(Context context, RequestManager glide) {
        this.context = context;
        this.glide = glide;
        this.inflater = LayoutInflater.from(this.context);
        Drawable placeholder = ContextCompat.getDrawable(this.context, AppResourceIds.ic_image_white_24dp);
        placeholder.setTint(ContextCompat.getColor(this.context, ResColor.grey_400));
        Drawable error = this.context.getDrawable(AppResourceIds.ic_broken_image_white_24dp);
        error.setTint(ContextCompat.getColor(this.context, ResColor.grey_400));

        // One options object shared by every bind; its placeholder and error drawables are also
        // set directly for items without thumbnails and for positions that match no item.
        requestOptions = new RequestOptions().transform(new CenterCrop()).placeholder(placeholder).error(error);
    }

    public int getCount() {
        // No data source gives 0 items, so the scans never call getItem, which would return null.
        return dataSource != null ? ((EntityListPresenter) dataSource).getCount() : 0;
    }

    @Override
    public int getItemCount() {
        int count = getCount();
        int visible = 0;
        if(unfiltered) {
            visible = count;
        }
        else {
            // Linear scan on every call; for example types [1, 0, 0] with includeHidden true give
            // a count of 2.
            for(int i = 0; i < count; i++) {
                EntityItem item = getItem(i);
                if(isVisible(item)) {
                    visible++;
                }
            }
        }
        return visible;
    }

    @Override
    public int getItemViewType(int position) {
        // There is only one view type; onCreateViewHolder rejects any other.
        return 10;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if(viewType == 10) {
            View view = inflater.inflate(Layout.entity_list_grid_view, parent, false);
            holder = new GridViewHolder(view);
        }
        else {
            throw new IllegalArgumentException();
        }
        return holder;
    }

    /**
     * Check to see if the item should be visible
     * @param item {@link EntityItem} to check for visibility
     * @return true if visible
     */
    public final boolean isVisible(EntityItem item) {
        // Items of any type other than 0 are never visible.
        if(0 == item.type && (includeHidden || item.hasThumbnail())) {
            return true;
        }
        return false;
    }

    @Override
    
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int adjusted = position;
        Timber.v("bindGridViewHolder, position: %d", position);
        if(!unfiltered) {
            // map the position to the index of the matching visible item
            adjusted = -1;
            int count = getCount();
            // Stops at the data index where the running visible count reaches position + 1; for
            // types [1, 0, 0], position 0 gives adjusted 1 and position 1 gives 2.
            for(int visibleCount = 0, i = 0; i < count; i++) {
                EntityItem item = getItem(i);
                if(isVisible(item)) {
                    visibleCount += 1;
                }
                if(visibleCount == position + 1) {
                    adjusted = i;
                    break;
                }
            }
        }

        // A position past the last visible item leaves adjusted at -1, so the cell shows the error
        // drawable and carries an item id of -1.
        if(adjusted == -1) {
            Timber.w("invalid position? %d", position);
            ((GridViewHolder) holder).imageView.setImageDrawable(requestOptions.getErrorPlaceholder());
            ((GridViewHolder) holder).imageLayout.setTag(Id.item_id, -1);
        }
        else {
            Timber.v("pos: %d, dataPos: %d", position, adjusted);
            EntityItem item = getItem(adjusted);
            // Both branches set the image and the background because holders are reused and would
            // otherwise keep the previous item's look.
            if (item.hasThumbnail()) {
                String imagePath = AppUtils.getThumbsPath(item.thumbnailPath);
                ImageLoader.loadSimple(glide, ((GridViewHolder) holder).imageView, imagePath, requestOptions);

                ((GridViewHolder) holder).imageView.setBackgroundColor(ContextCompat.getColor(context, ResColor.transparent));
            } else {
                ((GridViewHolder) holder).imageView.setImageDrawable(requestOptions.getPlaceholderDrawable());
                ((GridViewHolder) holder).imageView.setBackgroundColor(ContextCompat.getColor(context, ResColor.grey_100));
            }
            ((GridViewHolder) holder).imageLayout.setTag(Id.item_type, (byte) 3);
            ((GridViewHolder) holder).imageLayout.setTag(Id.item_id, item.id);
        }
    }

    public static void onItemClick(EntitiesGridAdapter adapter, int position, View v) {
        // Clicks are dropped when no listener is set; the position passed on is the grid position,
        // not the data index.
        if(adapter.listener != null) {
            adapter.listener.onItemClicked(position, v);
        }
    }


    public EntityItem getItem(int index) {
        return (EntityItem)(dataSource != null ? ((EntityListPresenter) dataSource).getItem(index) : null);
    }

    public class GridViewHolder extends RecyclerView.ViewHolder {

        @BindView(Id.image_layout) public ViewGroup imageLayout;
        @BindView(Id.image_view) public ImageView imageView;

        public GridViewHolder(final View view) {
            super(view);
            ButterKnife.bind(this, view);

            // getAdapterPosition is read at click time, so the position stays current after the
            // holder is rebound; it can be RecyclerView.NO_POSITION while the holder is being
            // removed.
            imageLayout.setOnClickListener((v) -> onItemClick(EntitiesGridAdapter.this, getAdapterPosition(), v));
        }//GridViewHolder
    }//GridViewHolder

}//EntitiesGridAdapter
