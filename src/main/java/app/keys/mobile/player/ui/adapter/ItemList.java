package app.keys.mobile.player.ui.adapter;

/** A loaded list a presenter holds for its adapter: the item count (-1 before the first load) and the items. */
public interface ItemList {

    int getCount();

    Object getItem(int position);
}
