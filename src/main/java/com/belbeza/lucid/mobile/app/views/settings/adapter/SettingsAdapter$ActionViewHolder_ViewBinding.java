/*
 * Looks up an action row's container and its two text views by id and assigns them to the holder's
 * fields.
 */
package com.belbeza.lucid.mobile.app.views.settings.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.CallSuper;

import app.resources.Id;

import butterknife.Unbinder;

import butterknife.internal.Utils;

public class SettingsAdapter$ActionViewHolder_ViewBinding implements Unbinder {
    public SettingsAdapter$ActionViewHolder_ViewBinding(SettingsAdapter.ActionViewHolder target, View source) {
        // Each lookup fails when the view is missing or of another type.
        target.container = Utils.findRequiredViewAsType(source, Id.container, "field 'container'", ViewGroup.class);
        target.textView1 = Utils.findRequiredViewAsType(source, Id.text_view_1, "field 'textView1'", TextView.class);
        target.textView2 = Utils.findRequiredViewAsType(source, Id.text_view_2, "field 'textView2'", TextView.class);
    }

    /**
     * Unbinding clears no references.
     */
    @Override
    @CallSuper
    public void unbind() {
        // No Op
    }
}
