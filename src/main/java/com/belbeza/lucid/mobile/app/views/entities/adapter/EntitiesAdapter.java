/*
 * Feeds a RecyclerView with rows from an ImageSource of EntityItem: entity rows, group rows, or a
 * single empty-list row. getItemViewType derives the type from the position and the item's type,
 * and onCreateViewHolder inflates the matching left or right layout. onBindViewHolder derives the
 * type again to cast and fill the holder. The adapter copies nothing from dataSource, so counts
 * and items are read from it on each call. Thumbnails load through ImageLoader with request
 * options fixed in the constructor; row clicks go to listener and thumbnail clicks go to
 * clickListener.
 */
package com.belbeza.lucid.mobile.app.views.entities.adapter;

import static app.input.util.AppUtils.hasNonBlankText;

import timber.log.Timber;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import app.resources.DimenRes;
import app.resources.FeatureIds;
import app.resources.Id;
import app.resources.Layout;
import app.resources.ResourceConfig;
import app.resources.StringResources;
import app.keys.mobile.core.ui.data.ImageSource;
import app.ui.listeners.ActivityCallbacks;
import app.ui.listeners.ItemClickListener;
import app.content.ItalicFormatter;
import app.gallery.loader.ImageLoader;
import app.ui.base.list.model.EntityItem;
import app.ui.decoration.ItemHolder;

/**
 * Adapter class for managing entity items displayed in RecyclerView
 */
@SuppressWarnings({"unused"})
public class EntitiesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // Built from the constructor's context and used to inflate every row.
    public final LayoutInflater inflater;
    // Used only in a comparison with 1, when the empty row's text is chosen.
    public final int mode;
    // Used both to load and to clear thumbnails, so loads are cancelled through the same manager
    // that started them.
    public final RequestManager glide;
    // Shared by every thumbnail load, and fixed once the constructor returns.
    public final RequestOptions requestOptions;

    // These defaults are overwritten from feature flags in the constructor.
    public boolean indentChildren = false;
    public boolean thumbAlignRight = true;

    // While it is null the list counts as empty and shows only the empty row.
    public ImageSource<EntityItem> dataSource;
    // Receives the adapter position and the clicked row view.
    public ItemClickListener listener;
    // Receives the clicked thumbnail layout.
    public ActivityCallbacks clickListener;


    // The feature flags are read once here, so a flag change only applies to a new adapter. A mode
    // of 1 selects the discarded-list empty text.
    public EntitiesAdapter(Context context, RequestManager glide, int mode) {
        this.glide = glide;
        this.mode = mode;
        this.inflater = LayoutInflater.from(context);
        indentChildren = AppUtils.getBooleanResource(FeatureIds.entity_list_indent_children);
        thumbAlignRight = AppUtils.getBooleanResource(FeatureIds.entity_thumb_align_right);

        boolean aspectFit = AppUtils.getBooleanResource(FeatureIds.entity_thumb_aspect_fit);
        // Glide applies the two transforms in order, so the corners are rounded on the already
        // cropped bitmap. The radius is the thumb_icon_corner dimension in pixels. FitCenter
        // instead keeps the whole image inside the view.
        requestOptions = aspectFit ?
                new RequestOptions().transform(new FitCenter()) :
            // center crop with rounded corners
             new RequestOptions().transform(new CenterCrop(),
                    new RoundedCorners(AppUtils.getDimensionPixelSize(DimenRes.thumb_icon_corner)));
    }//constructor

    // Does nothing when no listener is set.
    public static void onItemClick(EntitiesAdapter adapter, int position, View v) {
        // The check happens at click time, so a listener set after the rows exist still gets
        // clicks.
        if(adapter.listener != null) {
            adapter.listener.onItemClicked(position, v);
        }
    }

    // Thumbnail clicks go to clickListener, separately from row clicks.
    public final void onImageClick(View v){
        if(clickListener != null){
            clickListener.onViewClicked(v);
        }
    }


    // The real item count. getItemCount, by contrast, reports one row for an empty list.
    public int getCount() {
        return dataSource != null ? dataSource.getCount() : 0;
    }

    // Never returns 0, so an empty list still shows one empty row: 0 items gives 1, 5 items gives
    // 5.
    @Override
    public int getItemCount() {
        int count = getCount();
        return count == 0 ? 1 : count;
    }

    // view types: 0 entity row, 1 group row, 2 empty list row
    @Override
    public int getItemViewType(int position) {
        int count = getCount();
        // The empty row is only for position 0 of an empty list. Any position at or past a
        // non-zero count throws, and item type 2 maps to the group row.
        if(position == 0 && count == 0) {
            return 2;
        }
        else if(position >= count) {
            throw new IllegalArgumentException();
        }
        else {
            EntityItem item = getItem(position);
            // For example, with three items, an item of type 2 at position 1 gives view type 1,
            // and an item of any other type gives 0.
            return item.type == 2 ? 1 : 0;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        switch (viewType) {
            case 0:
                // thumbAlignRight picks between the left and right variants of each row layout.
                int resource = thumbAlignRight ? Layout.entity_list_item_row_right : Layout.entity_list_item_row_left;
                holder = createEntityViewHolder(parent, resource);
                break;
            case 1:
                resource = thumbAlignRight ? Layout.entity_list_group_row_right : Layout.entity_list_group_row_left;
                holder = createGroupViewHolder(parent, resource);
                break;
            case 2:
                // attachToRoot is false because RecyclerView attaches the row itself. The parent
                // is passed so that the layout params are resolved.
                View view = inflater.inflate(Layout.entity_list_empty_row_new, parent, false);
                TextView textView = view.findViewById(Id.text_view);
                // For example, mode 1 shows discarded_list_empty, and mode 0 shows
                // entity_list_empty_text.
                int textResource = 1 == mode ? StringResources.discarded_list_empty : StringResources.entity_list_empty_text;
                textView.setText(textResource);
                // ItemHolder serves as a plain holder, since the empty row has no fields to bind.
                holder = new ItemHolder(view);
                break;
            default:
                throw new IllegalArgumentException();
        }
        return holder;
    }

    @Override
    
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The view type is worked out again from position, so each cast matches the holder that onCreateViewHolder
        // created for that type.
        switch (this.getItemViewType(position)) {
            case 0:
                bindEntityViewHolder((EntityViewHolder)holder, position);
                break;
            case 1:
                bindGroupViewHolder((GroupViewHolder)holder, position);
                break;
            case 2:
                // The empty row's text is set when it is created and needs no binding.
                break;
            default:
                throw new IllegalArgumentException();
        }
    }


    private void bindGroupViewHolder(final GroupViewHolder holder, int position) {
        Timber.v("bindEntityViewHolder, position: %d", position);
        EntityItem item = getItem(position);

        // Group rows get the same item_type tag as entity rows but no parent_id tag.
        holder.itemView.setTag(Id.item_id, item.id);
        // Tags are keyed by resource id, so the row view carries its item id and type for any code
        // that reads the view.
        holder.itemView.setTag(Id.item_type, (byte) 3);
        holder.itemView.setTag(Id.data_type, item.type);
        holder.itemName.setText(item.name);
        // The text is set only when it is non-blank; otherwise the view is hidden, so stale text
        // from a recycled row is never shown.
        boolean hasOtherName = hasNonBlankText(item.otherName);
        if(hasOtherName) {
            holder.otherName.setText(item.otherName);
        }
        holder.otherName.setVisibility(hasOtherName ? View.VISIBLE : View.GONE);

        // groups never show a thumbnail
        item.hasThumbnail();
        // Cleared on every bind because holders are recycled between rows.
        ImageLoader.clear(glide, holder.imageView);
        holder.imageLayout.setVisibility(View.GONE);
    }

    private void bindEntityViewHolder(final EntityViewHolder holder, int position){
        Timber.v("bindEntityViewHolder, position: %d", position);
        EntityItem item = getItem(position);

        holder.itemView.setTag(Id.item_id, item.id);
        holder.itemView.setTag(Id.item_type, (byte) 3);
        holder.itemView.setTag(Id.data_type, item.type);
        // parent_id is tagged only on entity rows.
        holder.itemView.setTag(Id.parent_id, item.parentId);
        // A parentId of -1 is treated as top level; only other rows are indented, and only while
        // indentChildren is on.
        if(indentChildren && item.parentId != -1) {
            // Id.spacer is looked up on every bind, so both entity row layouts must contain it;
            // otherwise findViewById returns null and this call throws.
            holder.itemView.findViewById(Id.spacer).setVisibility(View.VISIBLE);
        }
        else {
            holder.itemView.findViewById(Id.spacer).setVisibility(View.GONE);
        }

        // The config is read on every bind, so italics follow its current value for each row.
        if(ResourceConfig.isItalicisedNames()) {
            holder.itemName.setText(ItalicFormatter.italiciseToSpanned(item.name));
        }
        else {
            holder.itemName.setText(item.name);
        }
        boolean hasOtherName = hasNonBlankText(item.otherName);
        if(hasOtherName) {
            if(ResourceConfig.isItalicisedOtherNames()) {
                holder.otherName.setText(ItalicFormatter.italiciseToSpanned(item.otherName));
            }
            else {
                holder.otherName.setText(item.otherName);
            }
        }
        holder.otherName.setVisibility(hasOtherName ? View.VISIBLE : View.GONE);

        final boolean hasThumb = item.hasThumbnail();
        // The image tags are set only when there is a thumbnail. Without one, tags from an earlier
        // bind remain, but the layout is hidden.
        if(hasThumb) {
            // thumbnailPath goes through getThumbsPath before loading.
            String imagePath = AppUtils.getThumbsPath(item.thumbnailPath);
            ImageLoader.loadSimple(glide, holder.imageView, imagePath, requestOptions);
            holder.imageLayout.setTag(Id.item_type, (byte) 3);
            holder.imageLayout.setTag(Id.item_id, item.id);
        }
        else {
            // Clearing cancels any load still running for the recycled view, so the previous row's
            // image cannot appear in it.
            ImageLoader.clear(glide, holder.imageView);
        }
        holder.imageLayout.setVisibility(hasThumb ? View.VISIBLE : View.GONE);
    }

    public final EntityViewHolder createEntityViewHolder(ViewGroup parent, int resource){
        // Inflated without attaching, for the same reason as the empty row.
        View view = inflater.inflate(resource, parent, false);
        EntityViewHolder holder = new EntityViewHolder(view);
        // Each new holder has its thumbnail click wired to onImageClick.
        holder.imageLayout.setOnClickListener(this::onImageClick);
        return holder;
    }

    public final GroupViewHolder createGroupViewHolder(ViewGroup parent, int resource){
        View view = inflater.inflate(resource, parent, false);
        GroupViewHolder holder = new GroupViewHolder(view);
        // Group holders get the same thumbnail click wiring, though the group bind hides the image
        // layout.
        holder.imageLayout.setOnClickListener(this::onImageClick);
        return holder;
    }

    public EntityItem getItem(int position) {
        // Null without a data source; getItemViewType only reads items while the count is above zero.
        return dataSource != null ? dataSource.getItem(position) : null;
    }


    // An inner class, so it reaches its adapter through EntitiesAdapter.this. ButterKnife.bind
    // fills its fields.
    public class EntityViewHolder extends RecyclerView.ViewHolder {

        @BindView(Id.image_layout) public ViewGroup imageLayout;
        @BindView(Id.image_view) public ImageView imageView;
        @BindView(Id.item_name) public TextView itemName;
        @BindView(Id.other_name) public TextView otherName;

        public EntityViewHolder(final View view) {
            super(view);
            // Must run before the fields are used, since they are null until then.
            ButterKnife.bind(this, view);
            // Row clicks go through the static onItemClick, so they are ignored while no listener
            // is set.
            view.setOnClickListener((v) -> onItemClick(EntitiesAdapter.this, getAdapterPosition(), v));
        }
    }//EntityViewHolder

    // No row click listener is set here, so clicks on group rows never reach listener.
    public class GroupViewHolder extends RecyclerView.ViewHolder {

        @BindView(Id.image_layout) public ViewGroup imageLayout;
        @BindView(Id.image_view) public ImageView imageView;
        @BindView(Id.item_name) public TextView itemName;
        @BindView(Id.other_name) public TextView otherName;

        public GroupViewHolder(final View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }//GroupViewHolder

}//EntitiesAdapter
