package com.belbeza.lucid.mobile.app.views.features.selections;

import android.view.View;
import android.view.ViewGroup;

import app.resources.Id;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class SelectionsAdapter$FeatureViewHolder_ViewBinding implements Unbinder {
    public SelectionsAdapter$FeatureViewHolder_ViewBinding(SelectionsAdapter$FeatureViewHolder target, View source) {
        // Throws at bind time if the row layout has no ViewGroup with Id.item_layout.
        ViewGroup itemLayout = Utils.findRequiredViewAsType(source, Id.item_layout, "field 'itemLayout'", ViewGroup.class);
        throw null;
    }
}
