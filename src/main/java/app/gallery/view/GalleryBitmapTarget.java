package app.gallery.view;

import android.graphics.Bitmap;

import com.belbeza.lucid.mobile.app.ui.TouchImageView;

import d.c.a.r.f.f_2;
import d.c.a.r.g.b_2;

public class GalleryBitmapTarget extends f_2
{
    public final TouchImageView imageView;

    public GalleryBitmapTarget(GalleryPagerAdapter adapter, TouchImageView imageView) {
        super();
        this.imageView = imageView;
    }

    // Called with the loaded bitmap.
    @Override
    public void d(Object resource, b_2 transition)
    {
        Bitmap bitmap = (Bitmap) resource;
        imageView.setImageBitmap(bitmap);
        // Each newly set bitmap starts at zoom 1, unzoomed.
        imageView.setZoom(1.0F);
    }
}
