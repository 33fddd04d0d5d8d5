package com.belbeza.lucid.mobile.app.views.features.selections;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.resources.Id;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class SelectionsFragment_ViewBinding implements Unbinder {
    public SelectionsFragment_ViewBinding(SelectionsFragment target, View source) {
        target.mRecyclerView = Utils.findRequiredViewAsType(source, Id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    }
}
