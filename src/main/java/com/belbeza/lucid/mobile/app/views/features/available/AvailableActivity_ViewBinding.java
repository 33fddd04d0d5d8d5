package com.belbeza.lucid.mobile.app.views.features.available;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;

import c.b.c_2;

import app.common.core.main.R;

public class AvailableActivity_ViewBinding
    implements Unbinder
{
    /**
     * The view under R.id.toolbar in source is assigned to the target's mToolbar, which onCreate
     * passes to b0.
     */
    public AvailableActivity_ViewBinding(AvailableActivity target, View source)
    {
        target.mToolbar = c_2.d(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    }
}
