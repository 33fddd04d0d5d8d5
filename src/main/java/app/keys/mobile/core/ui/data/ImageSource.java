/*
 * Read-only source of T items: a count, and an item per position.
 */
package app.keys.mobile.core.ui.data;

/**
 * A list of items that an adapter or pager shows, read by position.
 */
public interface ImageSource<T> {

    int getCount();

    T getItem(int position);
}
