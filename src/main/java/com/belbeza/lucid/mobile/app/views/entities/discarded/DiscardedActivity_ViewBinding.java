package com.belbeza.lucid.mobile.app.views.entities.discarded;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;

import c.b.c_2;

import app.resources.Id;

public class DiscardedActivity_ViewBinding implements Unbinder {

    public DiscardedActivity_ViewBinding(DiscardedActivity target, View source) {
        // This binding writes the field directly, so mToolbar must stay visible to this package.
        target.mToolbar = c_2.d(source, Id.toolbar, "field 'mToolbar'", Toolbar.class);
    }
}
