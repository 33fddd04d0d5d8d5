/*
 * Assigns a header row's single text view to the holder by id, failing if it is missing or is not
 * a TextView.
 */
package com.belbeza.lucid.mobile.app.views.settings.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;

import app.resources.Id;

import butterknife.Unbinder;

import butterknife.internal.Utils;

public class SettingsAdapter$HeaderViewHolder_ViewBinding implements Unbinder {
    public SettingsAdapter$HeaderViewHolder_ViewBinding(SettingsAdapter.HeaderViewHolder target, View source) {
        target.textView = Utils.findRequiredViewAsType(source, Id.text_view, "field 'textView'", TextView.class);
    }

    /**
     * Unbinding clears nothing.
     */
    @Override
    @CallSuper
    public void unbind() {
        // No Op
    }
}
