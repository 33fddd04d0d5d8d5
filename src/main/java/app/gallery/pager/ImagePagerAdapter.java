/*
 * Supplies one ViewPager page per image from an ImageSource. Each page is inflated from a layout,
 * given a PagerViewHolder stored as the view's tag, and loaded center-cropped through ImageLoader.
 * The inflated view itself is returned as the page object, which isViewFromObject and destroyItem
 * rely on. Tapping a page's image creates a PageClickListener for that adapter and position, which
 * reads listener from this adapter only when clicked, so the listener can be set or replaced after
 * pages exist.
 */
package app.gallery.pager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.resources.Id;
import app.resources.Layout;
import app.keys.mobile.core.ui.data.ImageSource;
import app.gallery2.GalleryListener;
import app.gallery.loader.ImageLoader;

import androidx.viewpager.widget.PagerAdapter;

import com.belbeza.lucid.mobile.core.model.Image;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;

/**
 * Adapter used to populate images in the image pager.
 */
public class ImagePagerAdapter extends PagerAdapter {

  public final LayoutInflater inflater;
  public final RequestManager requestManager;

  public final RequestOptions options;

  /**
   * While this is null, getCount returns 0, so the pager asks for no pages.
   */
  public ImageSource<Image> source;
  public GalleryListener listener;

  public ImagePagerAdapter(Context context, RequestManager requestManager) {
    this.requestManager = requestManager;
    this.inflater = LayoutInflater.from(context);

    // Unlike the grid, the pager always center-crops, with no placeholder or error drawable.
    options = new RequestOptions()
        .centerCrop();
  }

  @Override public int getCount() {
    return source != null ? source.getCount() : 0;
  }

  /**
   * Pages are matched by identity because instantiateItem returns the inflated view itself as the
   * page object.
   */
  @Override public boolean isViewFromObject(View view, Object object) {
    return view == object;
  }

  @Override public Object instantiateItem(ViewGroup container, final int position) {
    View itemView = inflater.inflate(Layout.image_pager_image_fragment, container, false);
    // The holder is kept as the view's tag and read straight back to get the image view.
    itemView.setTag(new PagerViewHolder(itemView));

    final PagerViewHolder holder = (PagerViewHolder) itemView.getTag();
    // Each page gets its own click listener that holds the position it was built with.
    holder.imageView.setOnClickListener(
        new PageClickListener(this, position));

    final Image image = source.getItem(position);
    if (image != null) {
      ImageLoader.load(requestManager, holder.imageView,
          image.getFilename(), image.getSize(), options);
    } else {
      // A null image clears the view instead of loading, as the grid does.
      ImageLoader.clear(requestManager, holder.imageView);
    }

    // The page is added to the container before it is returned, and destroyItem removes that same
    // view.
    container.addView(itemView);
    return itemView;
  }

  @Override public void destroyItem(ViewGroup container, int position, Object object) {
    // Removes the view that instantiateItem added and returned as the page object.
    container.removeView((ViewGroup) object);
  }

  /**
   * Holds references to image pager views.
   */
  public static class PagerViewHolder {
    public ImageView imageView;

    public PagerViewHolder(View itemView) {
      // The view is looked up once, when the page is created.
      imageView = itemView.findViewById(Id.image_view);
    }
  }
}
