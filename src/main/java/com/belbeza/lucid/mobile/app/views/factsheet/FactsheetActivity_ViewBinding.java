package com.belbeza.lucid.mobile.app.views.factsheet;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import com.belbeza.lucid.mobile.app.R;

public class FactsheetActivity_ViewBinding
        implements Unbinder
{
    /**
     * The view under R.id.toolbar in source is assigned to the target's mToolbar, which onCreate
     * passes to setSupportActionBar.
     */
    public FactsheetActivity_ViewBinding(FactsheetActivity target, View source)
    {
        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    }

    @Override
    public void unbind()
    {
    }
}
