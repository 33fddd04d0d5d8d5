package app.ui.base.list.images;

import app.keys.mobile.core.ui.data.ImageSource;

/**
 * Defines the functions implemented by presenters that display a list of entities with optional
 * images.
 */
public interface EntityImagesContract extends ImageSource {




}
