/*
 * Image source of core Image items for the gallery.
 */
package app.gallery2;

import com.belbeza.lucid.mobile.core.model.Image;

import app.keys.mobile.core.ui.data.ImageSource;

public interface GalleryImageSource extends ImageSource<Image> { }
