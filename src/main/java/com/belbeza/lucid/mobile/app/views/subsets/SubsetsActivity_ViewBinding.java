/*
 * Binds the activity's view fields by id from the given root view and sends Apply button clicks to
 * onViewClicked. Each lookup is required, so a layout that lacks one of these ids fails during
 * binding instead of leaving a null field. Clicks pass through a debouncing listener that drops
 * rapid repeat taps. unbind releases nothing, so the fields keep their references.
 */
package com.belbeza.lucid.mobile.app.views.subsets;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import app.resources.Id;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;

public class SubsetsActivity_ViewBinding implements Unbinder {

    public SubsetsActivity_ViewBinding(final SubsetsActivity activity, View view) {
        activity.mContainer = Utils.findRequiredViewAsType(view, Id.container, "field 'mContainer'", ViewGroup.class);
        activity.mToolbar = Utils.findRequiredViewAsType(view, Id.toolbar, "field 'mToolbar'", Toolbar.class);
        activity.mTabLayout = Utils.findRequiredViewAsType(view, Id.tab_layout, "field 'mTabLayout'", TabLayout.class);
        activity.mRecyclerView = Utils.findRequiredViewAsType(view, Id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
        // The button is looked up once as a plain View, so the same instance receives both the
        // cast field and the click listener.
        View view1 = Utils.findRequiredView(view, Id.apply_button, "field 'mApplyButton' and method 'onViewClicked'");
        activity.mApplyButton = Utils.castView(view1, Id.apply_button, "field 'mApplyButton'", Button.class);
        // The debouncing listener calls doClick, which passes the view on so onViewClicked can
        // check its id.
        view1.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                activity.onViewClicked(view);
            }
        });
    }

    @Override
    public void unbind() {
        // Nothing to release.
    }
}
