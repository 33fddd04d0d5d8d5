package com.belbeza.lucid.mobile.app.views.disclaimer;

import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;

import c.b.b_2;
import c.b.c_2;

import app.resources.Id;

public class DisclaimerActivity_ViewBinding implements Unbinder {
    /**
     * Fills the disclaimer's fields and sends clicks on continue_button to onViewClicked.
     */
    public DisclaimerActivity_ViewBinding(final DisclaimerActivity target, View source) {
        target.mToolbar = c_2.b(source, Id.toolbar, "field 'mToolbar'", Toolbar.class);
        target.mWebView = c_2.d(source, Id.web_view, "field 'mWebView'", WebView.class);
        View view;
        view = c_2.c(source, Id.continue_button, "field 'mButton' and method 'onViewClicked'");
        // The button lookup only checks its type; the Button is not stored on the target.
        Button button = c_2.a(view, Id.continue_button, "field 'mButton'", Button.class);
        view.setOnClickListener(new b_2() {
            @Override
            public void a(View v) {
                target.onViewClicked(v);
            }
        });
    }
}
