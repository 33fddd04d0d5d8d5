package app.ui.base.list.entities;

import app.keys.mobile.player.ui.adapter.ItemList;

/**
 * Defines the functions implemented by presenters that manage a list of entities.
 */
public interface EntityListContract extends ItemList {

}
