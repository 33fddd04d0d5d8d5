/*
 * Glide target that puts a loaded bitmap into a zoomable TouchImageView.
 */
package app.gallery.view;

import android.graphics.Bitmap;

import com.belbeza.lucid.mobile.app.ui.TouchImageView;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

public class GalleryBitmapTarget extends SimpleTarget<Bitmap>
{
    public final TouchImageView imageView;

    public GalleryBitmapTarget(GalleryPagerAdapter adapter, TouchImageView imageView) {
        super();
        this.imageView = imageView;
    }

    // Called with the loaded bitmap.
    @Override
    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition)
    {
        imageView.setImageBitmap(resource);
        // Zoom is reset to 1 so each newly loaded image starts unzoomed.
        imageView.setZoom(1.0F);
    }
}
