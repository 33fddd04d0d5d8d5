/*
 * Fills the subset row holder's container, label and check-mark image from the row view, and each
 * one is required by id. The check mark is an ImageView rather than a CheckBox, so the adapter
 * shows its state by swapping drawables.
 */
package com.belbeza.lucid.mobile.app.views.subsets;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.resources.Id;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class SubsetsAdapter$SubsetViewHolder_ViewBinding implements Unbinder {

    public SubsetsAdapter$SubsetViewHolder_ViewBinding(SubsetsAdapter.SubsetViewHolder target, View source) {
        target.container = Utils.findRequiredViewAsType(source, Id.container, "field 'container'", ViewGroup.class);
        target.textView = Utils.findRequiredViewAsType(source, Id.text_view, "field 'textView'", TextView.class);
        target.checkBox = Utils.findRequiredViewAsType(source, Id.check_box, "field 'checkBox'", ImageView.class);
    }

    @Override
    public void unbind() {
        // Nothing to release.
    }
}
