/*
 * Fills DiscardedFragment.mRecyclerView from the given view with the required Id.recycler_view
 * view, which must be a RecyclerView. unbind does nothing, so the field is not cleared when the
 * view is destroyed.
 */
package com.belbeza.lucid.mobile.app.views.entities.discarded;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import app.resources.Id;

public class DiscardedFragment_ViewBinding implements Unbinder {

    public DiscardedFragment_ViewBinding(DiscardedFragment target, View source) {
        target.mRecyclerView = Utils.findRequiredViewAsType(source, Id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    }

    @Override
    public void unbind() {
    }
}
