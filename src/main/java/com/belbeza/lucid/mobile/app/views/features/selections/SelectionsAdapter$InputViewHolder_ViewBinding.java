package com.belbeza.lucid.mobile.app.views.features.selections;

import android.view.View;
import android.widget.TextView;

import app.resources.Id;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class SelectionsAdapter$InputViewHolder_ViewBinding implements Unbinder {
    public SelectionsAdapter$InputViewHolder_ViewBinding(SelectionsAdapter$InputViewHolder target, View source) {
        // Throws at bind time if the row layout has no TextView with Id.numeric_input.
        TextView numericInput = Utils.findRequiredViewAsType(source, Id.numeric_input, "field 'numericInput'", TextView.class);
        throw null;
    }
}
