/*
 * Connects WhyDiscardedFragment's annotated fields and click handler to views in its inflated
 * layout. The constructor finds each required view by id, casts it to the field's type and assigns
 * it straight to the fragment's public fields, which is why they cannot be private. It then sends
 * close-button clicks to onViewClicked. unbind leaves the fields as they are.
 */
package com.belbeza.lucid.mobile.app.views.why_discarded;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import app.resources.Id;

public class WhyDiscardedFragment_ViewBinding implements Unbinder {

    public WhyDiscardedFragment_ViewBinding(final WhyDiscardedFragment target, View source) {
        // All four views are required, and binding fails if any is missing from the layout.
        View viewClickableId = Utils.findRequiredView(source, Id.close_button, "field 'closeButton' and method 'onViewClicked'");
        // The close button is found once as a plain View so that the same reference can be cast
        // for the field and given the click listener.
        target.closeButton = Utils.castView(viewClickableId, Id.close_button, "field 'closeButton'", ImageButton.class);
        // Debouncing drops rapid repeat taps on the close button.
        viewClickableId.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // Passes the clicked view through, so onViewClicked's id check sees the close
                // button.
                target.onViewClicked(v);
            }
        });
        target.title = Utils.findRequiredViewAsType(source, Id.title, "field 'title'", TextView.class);
        target.webView = Utils.findRequiredViewAsType(source, Id.web_view, "field 'webView'", WebView.class);
        target.progressBar = Utils.findRequiredViewAsType(source, Id.progress, "field 'progressBar'", ProgressBar.class);
    }

    @Override
    public void unbind() {}
}
