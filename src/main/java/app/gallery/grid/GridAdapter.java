/*
 * Fills a RecyclerView grid with images from a GalleryImageSource, can cap how many cells show,
 * and puts an overlay on the last shown cell that counts the hidden images. The constructor builds
 * one set of Glide request options (tinted placeholder and error drawables, fit-center or
 * center-crop by a feature flag), and every bind reuses it. getCount reports the full source size,
 * getItemCount applies the cap, and onBindViewHolder compares the two to decide on the overlay.
 * Tapping a cell reports its position to imageListener; tapping the overlay goes to
 * OverlayClickListener, which clears limit and tells the adapter about the newly shown cells.
 */
package app.gallery.grid;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.resources.AppResourceIds;
import app.resources.FeatureIds;
import app.resources.Id;
import app.resources.Layout;
import app.resources.ResColor;
import app.resources.ResourceConfig;
import app.resources.StringResources;
import app.keys.mobile.core.ui.data.ImageSource;
import app.gallery2.GalleryImageSource;
import app.gallery2.GalleryListener;
import app.gallery.loader.ImageLoader;

import androidx.core.content.ContextCompat;
import app.util.AppUtils;

import com.belbeza.lucid.mobile.core.model.Image;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;

public class GridAdapter extends RecyclerView.Adapter
    implements ImageSource {
  public final Context context;
  public final RequestManager requestManager;
  public final LayoutInflater inflater;

  /**
   * Reassigned in the constructor once the scaling mode is chosen, then shared by every bind.
   */
  public RequestOptions requestOptions;

  public GalleryImageSource source;
  /**
   * A value of zero or less means no cap. For example, limit 6 with 10 images shows 6 cells.
   */
  public int limit = -1;
  public GalleryListener imageListener;
  /**
   * When true, each filename is mapped through AppUtils.getImagePath before loading; otherwise the
   * raw filename is passed to ImageLoader.
   */
  public boolean encodeNames = false;

  public GridAdapter(Context context, RequestManager requestManager) {
    this.context = context;
    this.requestManager = requestManager;
    this.inflater = LayoutInflater.from(context);

    final Drawable backgroundDrawable =
        ContextCompat.getDrawable(this.context, AppResourceIds.ic_image_white_24dp);
    // Both the placeholder and the error drawable get the same grey tint, so empty and failed
    // cells look alike.
    backgroundDrawable.setTint(
        ContextCompat.getColor(this.context, ResColor.grey_400));

    final Drawable errorDrawable =
        this.context.getDrawable(AppResourceIds.ic_broken_image_white_24dp);
    errorDrawable.setTint(
        ContextCompat.getColor(this.context, ResColor.grey_400));

    requestOptions = new RequestOptions()
        .placeholder(backgroundDrawable)
        .error(errorDrawable);

    // The feature flag picks the scaling: fitCenter shows the whole image inside the cell, and
    // centerCrop fills the cell and trims the edges.
    if (ResourceConfig.getBoolean(FeatureIds.image_grid_aspect_fit)) {
      requestOptions = requestOptions
          .fitCenter();
    } else {
      requestOptions = requestOptions
          .centerCrop();
    }
  }

  @Override public Object getItem(int position) {
    return source != null ? source.getItem(position) : null;
  }

  @Override public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
    final GridViewHolder holder = (GridViewHolder) viewHolder;
    // A null source gives a null image, which clears the cell instead of loading.
    final Image image = source != null ? source.getItem(position) : null;

    if (image != null) {
      final String imagePath = encodeNames
          ? AppUtils.getImagePath(image.getFilename())
          : image.getFilename();

      ImageLoader.load(requestManager, holder.imageView,
          imagePath, image.getSize(), requestOptions);

    } else {
      // Holders are recycled, so clearing stops a reused cell from keeping the last image it
      // showed.
      ImageLoader.clear(requestManager, holder.imageView);
    }

    // The number of hidden images. For example, 10 images with limit 6 gives 10 - 6 = 4, so the
    // cell at position 5 reads 4.
    final int imageCount = getCount() - getItemCount();

    // The overlay goes only on the last shown cell, and only when images are hidden. Without a
    // cap, getItemCount() equals getCount() and imageCount is 0.
    if (position + 1 == getItemCount() && imageCount > 0) {
      // add overlay on last image
      View overlayView = holder.imageLayout.findViewById(Id.overlay);

      // The overlay is inflated once per holder and added to its layout; later binds find it by id
      // and reuse it.
      if (overlayView == null) {
        // inflate overlay view
        overlayView = inflater.inflate(Layout.image_grid_image_overlay,
            holder.imageLayout, false);

        // add listener to load full gallery
        View viewClickable = overlayView.findViewById(Id.overlay);

        if (viewClickable != null) {
          OverlayClickListener listener = new OverlayClickListener(this);
          viewClickable.setOnClickListener(listener);
        }

        holder.imageLayout.addView(overlayView);
      }

      TextView textView = overlayView.findViewById(Id.text_view);
      textView.setText(context.getString(StringResources.image_overlay_count, imageCount));
      // It is set visible on every bind because a recycled holder may have had its overlay hidden.
      overlayView.setVisibility(View.VISIBLE);

    } else {
      // hide overlay
      View overlayView = holder.imageLayout.findViewById(Id.overlay);

      // The overlay is hidden rather than removed, so the holder can reuse it if it is bound to
      // the last cell again.
      if (overlayView != null) {
        overlayView.setVisibility(View.GONE);
      }
    }
  }

  @Override public GridViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    final View view = inflater.inflate(Layout.image_grid_image_view,
        parent, false);
    final GridViewHolder holder = new GridViewHolder(view);
    // The position is read when the tap happens, not when the cell is bound, so it stays correct
    // after cells are inserted, such as when the overlay expands the grid.
    holder.imageLayout.setOnClickListener(clickedView -> {
      if (imageListener != null) {
        imageListener.onImageSelected(holder.getAdapterPosition());
      }
    });
    return holder;
  }

  @Override public int getCount() {
    return source != null ? source.getCount() : 0;
  }

  @Override public int getItemCount() {
    final int count = getCount();

    // The cap applies only when it is positive and smaller than the source. For example, limit 6
    // with 4 images returns 4.
    return (limit > 0 && count > limit)
        ? limit
        : count;
  }
}
