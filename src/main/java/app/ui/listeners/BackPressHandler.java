/*
 * Declares a single boolean hook that a fragment implements to answer the Back key.
 */
package app.ui.listeners;

/**
 * A fragment that may consume the Back key; returns true when it did.
 */
public interface BackPressHandler {
    boolean onBackPressed();
}
