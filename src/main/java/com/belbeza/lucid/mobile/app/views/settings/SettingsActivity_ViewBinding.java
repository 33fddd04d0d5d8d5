/*
 * Assigns the settings screen's container, toolbar and list views into the activity's fields by
 * id, checking each view's type.
 */
package com.belbeza.lucid.mobile.app.views.settings;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.CallSuper;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import app.resources.Id;

import butterknife.Unbinder;

import butterknife.internal.Utils;

public class SettingsActivity_ViewBinding implements Unbinder {
    public SettingsActivity_ViewBinding(SettingsActivity target, View source) {
        // A missing view or one of the wrong type fails here, with the field named in the message.
        target.mContainer = Utils.findRequiredViewAsType(source, Id.container, "field 'mContainer'", ViewGroup.class);
        target.mToolbar = Utils.findRequiredViewAsType(source, Id.toolbar, "field 'mToolbar'", Toolbar.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, Id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    }

    /**
     * Does nothing, so the fields keep their views.
     */
    @Override
    @CallSuper
    public void unbind() {
        // No Op
    }
}
