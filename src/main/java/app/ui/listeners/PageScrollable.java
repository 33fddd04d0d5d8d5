/*
 * Declares one callback that receives a page's horizontal and vertical scroll offsets.
 */
package app.ui.listeners;

/**
 * Told the scroll offsets of a page when it scrolls (the detail screens show their top button from
 * these).
 */
public interface PageScrollable {
    void onScrolled(int scrollX, int scrollY);
}
