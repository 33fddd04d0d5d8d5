/*
 * Looks up the disclaimer layout's views in a source view, assigns them to DisclaimerActivity's
 * fields and routes continue button clicks to onViewClicked; unbind reverses this once. The
 * toolbar lookup is optional and may leave mToolbar null, which onCreate checks, while a missing
 * web view or continue button makes the lookup fail.
 */
package com.belbeza.lucid.mobile.app.views.disclaimer;

import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import app.resources.Id;

public class DisclaimerActivity_ViewBinding implements Unbinder {
    private DisclaimerActivity target;

    private View viewContinueButton;

    public DisclaimerActivity_ViewBinding(final DisclaimerActivity target, View source) {
        this.target = target;
        target.mToolbar = Utils.findOptionalViewAsType(source, Id.toolbar, "field 'mToolbar'", Toolbar.class);
        target.mWebView = Utils.findRequiredViewAsType(source, Id.web_view, "field 'mWebView'", WebView.class);
        View view;
        view = Utils.findRequiredView(source, Id.continue_button, "field 'mButton' and method 'onViewClicked'");
        // Checks that the found view is a Button and throws otherwise.
        Button button = Utils.castView(view, Id.continue_button, "field 'mButton'", Button.class);
        viewContinueButton = view;
        // The debouncing listener ignores a click that arrives right after another, so continue
        // cannot start two activities.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
    }

    @Override
    public void unbind() {
        DisclaimerActivity target = this.target;
        // A second unbind throws instead of passing silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.mToolbar = null;
        target.mWebView = null;
        viewContinueButton.setOnClickListener(null);
        viewContinueButton = null;
    }
}
