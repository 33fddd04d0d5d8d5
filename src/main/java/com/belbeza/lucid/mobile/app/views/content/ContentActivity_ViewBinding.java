package com.belbeza.lucid.mobile.app.views.content;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;

import c.b.c_2;

import app.resources.Id;

public class ContentActivity_ViewBinding implements Unbinder {
    public ContentActivity_ViewBinding(ContentActivity target, View source) {
        // The layout must contain a Toolbar with Id.toolbar, because setTitle uses mToolbar
        // directly.
        target.mToolbar = c_2.d(source, Id.toolbar, "field 'mToolbar'", Toolbar.class);
    }
}
