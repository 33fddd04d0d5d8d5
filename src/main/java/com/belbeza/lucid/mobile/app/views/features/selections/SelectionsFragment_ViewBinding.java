/*
 * Binds the fragment's RecyclerView field to the view with the recycler_view id inside the given
 * source, requiring it to exist with that type. unbind nulls the field and the target, so calling
 * it again throws IllegalStateException.
 */
package com.belbeza.lucid.mobile.app.views.features.selections;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.resources.Id;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class SelectionsFragment_ViewBinding implements Unbinder {

    private SelectionsFragment target;

    public SelectionsFragment_ViewBinding(SelectionsFragment target, View source) {
        this.target = target;
        target.mRecyclerView = Utils.findRequiredViewAsType(source, Id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        target.mRecyclerView = null;
        target = null;
    }
}
