package app.ui.base.list.entities;

import app.keys.mobile.core.ui.data.ImageSource;

/**
 * Defines the functions implemented by presenters that manage a list of entities.
 */
public interface EntityListContract extends ImageSource {

}
