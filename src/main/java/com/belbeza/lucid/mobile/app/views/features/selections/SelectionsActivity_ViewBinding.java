package com.belbeza.lucid.mobile.app.views.features.selections;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import app.resources.Id;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class SelectionsActivity_ViewBinding implements Unbinder {
    public SelectionsActivity_ViewBinding(SelectionsActivity target, View source) {
        // Throws at bind time if the layout has no Toolbar with Id.toolbar.
        target.mToolbar = Utils.findRequiredViewAsType(source, Id.toolbar, "field 'mToolbar'", Toolbar.class);
    }
}
