package com.belbeza.lucid.mobile.app.views.entities.remaining;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import app.keys.player.core.R;

import c.b.c_2;

/**
 * Binds the three views by id. The names in the strings match the RemainingFragment fields they
 * fill.
 */
public class RemainingFragment_ViewBinding implements Unbinder {

    public RemainingFragment_ViewBinding(RemainingFragment target, View view) {
        target.mFilterView = c_2.d(view, R.id.filter_view, "field 'mFilterView'", ViewGroup.class);
        target.mRecyclerView = c_2.d(view, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
        target.mButtonToolbar = c_2.d(view, R.id.button_toolbar, "field 'mButtonToolbar'", ViewGroup.class);
    }
}
