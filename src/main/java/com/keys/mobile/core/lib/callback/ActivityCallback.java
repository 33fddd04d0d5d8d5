/*
 * The built list arrives whole in a single onResult call, with T as its element type.
 */
package com.keys.mobile.core.lib.callback;

import java.util.List;

/**
 * Receives the list a background task has built.
 */
public interface ActivityCallback<T> {
    void onResult(List<T> items);
}
