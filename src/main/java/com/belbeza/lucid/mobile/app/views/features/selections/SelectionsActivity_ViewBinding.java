/*
 * Binds the activity's toolbar field to the view with the toolbar id inside the given source view,
 * failing if that view is absent or of another type. unbind clears the field and the stored
 * target, so a second call throws IllegalStateException.
 */
package com.belbeza.lucid.mobile.app.views.features.selections;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import app.resources.Id;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class SelectionsActivity_ViewBinding implements Unbinder {

    private SelectionsActivity target;

    public SelectionsActivity_ViewBinding(SelectionsActivity target, View source) {
        this.target = target;
        target.mToolbar = Utils.findRequiredViewAsType(source, Id.toolbar, "field 'mToolbar'", Toolbar.class);
    }

    @Override
    public void unbind() {
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        target.mToolbar = null;
        target = null;
    }
}
