/*
 * Single-callback interface that receives a finished task's show-or-not result.
 */
package app.keys.mobile.core.ui.common;

/**
 * Told when a task has finished whether the next screen should be shown.
 */
public interface VisibilityListener {
    void navigate(boolean show);
}
