/*
 * Supplies ViewPager pages for gallery images, each a TouchImageView whose bitmap Glide loads
 * through ImageLoader with a placeholder. With two or more images, pager positions are offset by
 * one and wrapped through getRealPosition, so the extra first and last pages show the last and
 * first images. Taps on any page are forwarded to clickListener. A null imageSource yields zero
 * pages.
 */
package app.gallery.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.belbeza.lucid.mobile.app.ui.TouchImageView;

import app.resources.AppResourceIds;
import app.resources.Id;
import app.resources.Layout;
import app.keys.mobile.core.ui.data.ImageSource;
import app.ui.listeners.ActivityCallbacks;
import app.gallery.loader.ImageLoader;
import app.gallery.model.GalleryImage;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;

public class GalleryPagerAdapter extends PagerAdapter implements View.OnClickListener
{
    public final LayoutInflater inflater;
    public final RequestManager requestManager;
    public final RequestOptions placeholderOptions;
    public ImageSource<GalleryImage> imageSource;

    public ActivityCallbacks clickListener;

    public GalleryPagerAdapter(Context context, RequestManager manager)
    {
        this.requestManager = manager;
        inflater = LayoutInflater.from(context);
        placeholderOptions = new RequestOptions().placeholder(AppResourceIds.ic_image_white_24dp);
    }

    // Page count: with more than one image, an extra page is added at each end for looping.
    @Override
    public int getCount() {
        int count = getImageCount();
        return count > 1? count + 2: count;
    }

    // Whether the page view is the given object.
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public int getImageCount() {
        return imageSource != null? imageSource.getCount(): 0;
    }

    public int getRealPosition(int position) {
        int itemCount = getImageCount();
        // Example with three images: the count is 5. Position 0 maps to 2, positions 1 to 3 map to
        // 0 to 2, and position 4 maps to 0. With zero or one image the position is used as is.
        return (itemCount > 1? (position < 1 ? itemCount - 1 : (position - 1 == itemCount ? 0 : position-1)): position);
    }

    // Creates the page view for the position.
    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        View view = inflater.inflate(Layout.image_gallery_page, container, false);
        ViewHolder holder = new ViewHolder();
        holder.imageView = view.findViewById(Id.image_view);
        holder.imageView.setOnClickListener(this);
        view.setTag(holder);
        holder = (ViewHolder)view.getTag();

        // Load image.
        int imagePos = getRealPosition(position);
        // A null item from the source clears any earlier load from the view instead of loading a
        // new one.
        GalleryImage image = imageSource.getItem(imagePos);
        if (image != null)
            ImageLoader.loadBitmap(requestManager, new GalleryBitmapTarget(this, holder.imageView), image.filename, image.size, placeholderOptions);
        else
            ImageLoader.clear(requestManager, holder.imageView);

        // The page view itself is returned as the page key, which isViewFromObject compares by
        // identity.
        container.addView(view);
        return view;
    }

    // Removes the page view.
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast needs the inflated page root to be a FrameLayout.
        container.removeView((FrameLayout) object);
    }

    /**
     * Clicks are dropped while clickListener is null.
     */
    @Override
    public void onClick(View view)
    {
        // Notify listener that the image has been clicked.
        if (clickListener != null) clickListener.onViewClicked(view);
    }

    public static class ViewHolder {
        public TouchImageView imageView;
    }
}
