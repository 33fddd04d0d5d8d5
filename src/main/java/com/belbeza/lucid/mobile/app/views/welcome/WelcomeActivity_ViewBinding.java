/*
 * Connects WelcomeActivity's fields and click handler to the views of its layout: the toolbar is
 * looked up as optional, while the WebView and continue button are required. Clicks on the
 * continue button pass through a debouncing listener to onViewClicked. unbind does nothing, so the
 * references stay set on the activity.
 */
package com.belbeza.lucid.mobile.app.views.welcome;

import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import app.resources.Id;

public class WelcomeActivity_ViewBinding implements Unbinder {

    public WelcomeActivity_ViewBinding(final WelcomeActivity target, View source) {
        // An optional lookup yields null when the layout has no toolbar, which WelcomeActivity
        // checks.
        target.mToolbar = Utils.findOptionalViewAsType(source, Id.toolbar, "field 'mToolbar'", Toolbar.class);
        target.mWebView = Utils.findRequiredViewAsType(source, Id.web_view, "field 'mWebView'", WebView.class);
        // A required lookup throws when the view is missing, naming the field and method in its
        // message.
        View viewClickableId = Utils.findRequiredView(source, Id.continue_button, "field 'mButton' and method 'onViewClicked'");
        // The cast result is not stored; it only confirms the view is a Button.
        Button button = Utils.castView(viewClickableId, Id.continue_button, "field 'mButton'", Button.class);
        viewClickableId.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
    }

    @Override
    public void unbind() {}
}
