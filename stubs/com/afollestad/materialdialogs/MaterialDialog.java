/*
 * Stand-in for material-dialogs 0.9.x (com.afollestad.materialdialogs), written for this project.
 * The served material-dialogs 0.9.x is built on the old support library (appcompat-v7) and cannot
 * run beside AndroidX, so the members the app calls are provided here on top of
 * androidx.appcompat.app.AlertDialog.
 */
package com.afollestad.materialdialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;

/**
 * A dialog with an optional title, a custom view and a positive button, configured by a Builder.
 */
public class MaterialDialog extends AlertDialog {

    /**
     * Told when a dialog button is clicked.
     */
    public interface SingleButtonCallback {
        void onClick(MaterialDialog dialog, DialogAction which);
    }

    protected final Builder builder;

    protected MaterialDialog(Builder builder) {
        // The dialog is an AppCompat AlertDialog styled by the theme's style resource, not the
        // library's own Dialog subclass with its own layouts and theme attributes.
        super(builder.context, builder.theme.styleRes);
        this.builder = builder;

        if (builder.title != null) {
            setTitle(builder.title);
        }
        if (builder.customView != null) {
            setView(builder.customView);
        }
        if (builder.positiveText != null) {
            setButton(BUTTON_POSITIVE, builder.positiveText, new OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (MaterialDialog.this.builder.onPositiveCallback != null) {
                        MaterialDialog.this.builder.onPositiveCallback.onClick(MaterialDialog.this, DialogAction.POSITIVE);
                    }
                }
            });
        }
        setCancelable(builder.cancelable);
        setCanceledOnTouchOutside(builder.canceledOnTouchOutside);
        if (builder.cancelListener != null) {
            setOnCancelListener(builder.cancelListener);
        }
    }

    public final View getCustomView() {
        return builder.customView;
    }

    /**
     * Collects what the dialog shows; build() creates it.
     */
    public static class Builder {

        protected final Context context;
        protected CharSequence title;
        protected View customView;
        protected CharSequence positiveText;
        protected SingleButtonCallback onPositiveCallback;
        protected DialogInterface.OnCancelListener cancelListener;
        /**
         * Always LIGHT unless theme() is called; material-dialogs instead picks its default theme
         * from the context's theme attributes.
         */
        protected Theme theme = Theme.LIGHT;
        protected boolean cancelable = true;
        protected boolean canceledOnTouchOutside = true;

        public Builder(Context context) {
            this.context = context;
        }

        public final Context getContext() {
            return context;
        }

        public Builder title(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder title(@StringRes int titleRes) {
            return title(context.getText(titleRes));
        }

        /**
         * The view is shown as the dialog's content. Scrolling a long view (wrapInScrollView) is
         * left to the view itself here.
         */
        public Builder customView(View view, boolean wrapInScrollView) {
            this.customView = view;
            return this;
        }

        public Builder positiveText(CharSequence text) {
            this.positiveText = text;
            return this;
        }

        public Builder positiveText(@StringRes int textRes) {
            return positiveText(context.getText(textRes));
        }

        public Builder onPositive(SingleButtonCallback callback) {
            this.onPositiveCallback = callback;
            return this;
        }

        public Builder cancelListener(DialogInterface.OnCancelListener listener) {
            this.cancelListener = listener;
            return this;
        }

        public Builder theme(Theme theme) {
            this.theme = theme;
            return this;
        }

        public Builder cancelable(boolean cancelable) {
            this.cancelable = cancelable;
            this.canceledOnTouchOutside = cancelable;
            return this;
        }

        public Builder canceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public MaterialDialog build() {
            return new MaterialDialog(this);
        }
    }
}
