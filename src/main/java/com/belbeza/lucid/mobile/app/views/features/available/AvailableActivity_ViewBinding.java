/*
 * Fills AvailableActivity's mToolbar from the inflated view, and unbind clears it again.
 */
package com.belbeza.lucid.mobile.app.views.features.available;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import com.belbeza.lucid.mobile.app.R;

public class AvailableActivity_ViewBinding
    implements Unbinder
{

    /**
     * Kept only so unbind can reach the activity; null means the bindings were already cleared.
     */
    private AvailableActivity target;

    /**
     * The view under R.id.toolbar in source is assigned to the target's mToolbar, which onCreate
     * passes to setSupportActionBar.
     */
    public AvailableActivity_ViewBinding(AvailableActivity target, View source)
    {
        this.target = target;
        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    }

    @Override
    public void unbind() {
        // A second call to unbind throws instead of passing silently.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        target.mToolbar = null;
        target = null;
    }
}
