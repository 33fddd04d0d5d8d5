package com.belbeza.lucid.mobile.app.views.entities.discarded;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import c.b.c_2;

import app.resources.Id;

public class DiscardedFragment_ViewBinding implements Unbinder {

    public DiscardedFragment_ViewBinding(DiscardedFragment target, View source) {
        // This binding writes the field directly, so mRecyclerView must stay visible to this
        // package.
        target.mRecyclerView = c_2.d(source, Id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    }
}
