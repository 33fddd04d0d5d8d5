/*
 * Declares one method through which a scrollable page is sent back to its top.
 */
package app.ui.listeners;

/**
 * A page that can scroll back to its top, asked by its host's top button.
 */
public interface ScrollToTopListener {
    void scrollToTop();
}
