/*
 * Finds the two views AvailableFragment needs by id and stores them in its fields, then clears
 * those fields on unbind. findRequiredViewAsType throws when a required view is missing, and a
 * second unbind throws because target is already null.
 */
package com.belbeza.lucid.mobile.app.views.features.available;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import app.resources.Id;

/**
 * Binding class for AvailableFragment.
 */
public class AvailableFragment_ViewBinding implements Unbinder {

    private AvailableFragment target;

    public AvailableFragment_ViewBinding(AvailableFragment target, View view) {
        this.target = target;
        target.mFilterView = Utils.findRequiredViewAsType(view,
                Id.filter_view,
                "field 'mFilterView'",
                ViewGroup.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(view,
                Id.recycler_view,
                "field 'mRecyclerView'",
                RecyclerView.class);
    }

    @Override
    public void unbind() {
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        target.mFilterView = null;
        target.mRecyclerView = null;
        target = null;
    }
}
