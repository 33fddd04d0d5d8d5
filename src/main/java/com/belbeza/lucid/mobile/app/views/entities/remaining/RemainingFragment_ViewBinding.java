/*
 * Binds RemainingFragment's three view fields from its inflated layout and clears them again. The
 * constructor looks up each id with findRequiredViewAsType, which fails when a view is missing or
 * has the wrong type. unbind nulls the fields and the target, so a second call throws.
 */
package com.belbeza.lucid.mobile.app.views.entities.remaining;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.belbeza.lucid.mobile.app.R;

import butterknife.internal.Utils;

public class RemainingFragment_ViewBinding implements Unbinder {

    private RemainingFragment target;


    public RemainingFragment_ViewBinding(RemainingFragment target, View view) {
        this.target = target;
        target.mFilterView = Utils.findRequiredViewAsType(view, R.id.filter_view, "field 'mFilterView'", ViewGroup.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(view, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
        target.mButtonToolbar = Utils.findRequiredViewAsType(view, R.id.button_toolbar, "field 'mButtonToolbar'", ViewGroup.class);
    }

    @Override
    public void unbind() {
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        target.mFilterView = null;
        target.mRecyclerView = null;
        target.mButtonToolbar = null;
        target = null;
    }
}
