/*
 * Fills the header row holder's text view from its item view. This runs from HeaderViewHolder's
 * constructor through ButterKnife.bind and fails if the layout lacks that id.
 */
package com.belbeza.lucid.mobile.app.views.subsets;

import android.view.View;
import android.widget.TextView;

import app.resources.Id;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class SubsetsAdapter$HeaderViewHolder_ViewBinding implements Unbinder {

    public SubsetsAdapter$HeaderViewHolder_ViewBinding(SubsetsAdapter.HeaderViewHolder target, View source) {
        target.textView = Utils.findRequiredViewAsType(source, Id.text_view, "field 'textView'", TextView.class);
    }

    @Override
    public void unbind() {
        // Nothing to release.
    }
}
