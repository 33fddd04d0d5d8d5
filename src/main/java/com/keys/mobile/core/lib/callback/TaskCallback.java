/*
 * The values arrive untyped, so each receiver must cast them in the order the task sent them.
 */
package com.keys.mobile.core.lib.callback;

/**
 * Told when a background task has finished, whether it succeeded, and the values it produced.
 */
public interface TaskCallback {
    void onResult(boolean success, Object... params);
}
