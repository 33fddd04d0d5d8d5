/*
 * Binds the activity's floating action button by id from the given root view, failing if it is
 * missing; unbind releases nothing.
 */
package com.belbeza.lucid.mobile.app.ui;

import android.view.View;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.resources.Id;

public class EntityPagerActivity_ViewBinding implements Unbinder {
    public EntityPagerActivity_ViewBinding(final EntityPagerActivity activity, View view) {
        activity.mFab = Utils.findRequiredViewAsType(view, Id.fab, "field 'mFab'", FloatingActionButton.class);
    }

    @Override
    public void unbind() {
    }
}
