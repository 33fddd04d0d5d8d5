/*
 * Fills DiscardedActivity.mToolbar from the given view with the required Id.toolbar view, which
 * must be a Toolbar; unbind clears nothing, so the field keeps its reference.
 */
package com.belbeza.lucid.mobile.app.views.entities.discarded;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import app.resources.Id;

public class DiscardedActivity_ViewBinding implements Unbinder {

    public DiscardedActivity_ViewBinding(DiscardedActivity target, View source) {
        target.mToolbar = Utils.findRequiredViewAsType(source, Id.toolbar, "field 'mToolbar'", Toolbar.class);
    }

    @Override
    public void unbind() {
    }
}
