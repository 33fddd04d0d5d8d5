/*
 * Binds the toolbar view into ContentActivity.mToolbar when created and clears it again on unbind.
 */
package com.belbeza.lucid.mobile.app.views.content;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import app.resources.Id;

public class ContentActivity_ViewBinding implements Unbinder {
    private ContentActivity target;

    public ContentActivity_ViewBinding(ContentActivity target, View source) {
        this.target = target;
        target.mToolbar = Utils.findRequiredViewAsType(source, Id.toolbar, "field 'mToolbar'", Toolbar.class);
    }

    @Override
    public void unbind() {
        ContentActivity target = this.target;
        // A second unbind throws because the first one cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.mToolbar = null;
    }
}
