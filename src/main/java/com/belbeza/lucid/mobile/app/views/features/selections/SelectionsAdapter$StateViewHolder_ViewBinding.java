package com.belbeza.lucid.mobile.app.views.features.selections;

import android.view.View;
import android.widget.TextView;

import app.resources.Id;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class SelectionsAdapter$StateViewHolder_ViewBinding implements Unbinder {
    public SelectionsAdapter$StateViewHolder_ViewBinding(SelectionsAdapter$StateViewHolder target, View source) {
        // Throws at bind time if the row layout has no TextView with Id.item_name.
        TextView itemName = Utils.findRequiredViewAsType(source, Id.item_name, "field 'itemName'", TextView.class);
        throw null;
    }
}
