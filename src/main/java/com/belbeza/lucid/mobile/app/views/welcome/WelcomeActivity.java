/*
 * Shows a welcome page in a WebView, loaded from the current key's welcome path or, if that is
 * blank, from a default string resource, with JavaScript, zoom and hardware layers switched on by
 * config flags. The optional toolbar decides whether back press and the home item close the
 * screen. The continue button either opens MainActivity directly or, when the launching intent
 * asked for init on start, runs a NavigationTask on the key named "main" with a
 * WelcomeResultListener. WebView page state is saved and restored across recreation, and the
 * application is flagged as having shown the welcome.
 */
package com.belbeza.lucid.mobile.app.views.welcome;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import logging.api.Logger;
import app.resources.Id;
import app.resources.KeysApplication;
import app.resources.Layout;
import app.resources.ResourceConfig;
import app.resources.StringResources;
import app.keyselect.model.Key;
import app.keys.mobile.base.logic.tasks.NavigationTask;
import app.ui.listeners.ActivityCallbacks;
import app.input.util.AppUtils;
import app.welcome.ui.WelcomeResultListener;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belbeza.lucid.mobile.app.ui.MainActivity;

public class WelcomeActivity extends AppCompatActivity implements ActivityCallbacks {

    @BindView(Id.toolbar)
    public Toolbar mToolbar;
    @BindView(Id.web_view)
    public WebView mWebView;
    public boolean hasToolbar;
    public boolean initOnStart;
    public String welcomePath;

    /**
     * Callback for back press; only handled when a toolbar is present.
     * @see AppCompatActivity#onBackPressed()
     */
    @Override
    public void onBackPressed() {
        // Without a toolbar, back press is ignored, and so is the home item that
        // onOptionsItemSelected routes here.
        if (this.hasToolbar) {
            super.onBackPressed();
        }
    }

    /**
     * Activity initialisation.
     * @see AppCompatActivity#onCreate(Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // set the content view from resources
        this.setContentView(Layout.activity_welcome);

        // bind resource views
        ButterKnife.bind(this);

        // The toolbar is bound as optional, so a layout without one leaves mToolbar null and this
        // block is skipped.
        if (mToolbar != null) {
            // attach toolbar to activity
            this.setSupportActionBar(mToolbar);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                // clear the show-home display option
                actionBar.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_HOME);
                actionBar.setTitle(StringResources.title_welcome);
            }
        }

        // Recorded after binding, so onBackPressed reflects whether this layout actually had a
        // toolbar.
        this.hasToolbar = (mToolbar != null);

        // optionally enable javascript in webview
        if (ResourceConfig.isWebviewJavascript()) {
            mWebView.getSettings().setJavaScriptEnabled(true);
        }
        // optionally enable zoom controls in webview
        if (ResourceConfig.isWebviewZoom()) {
            mWebView.getSettings().setSupportZoom(true);
            mWebView.getSettings().setBuiltInZoomControls(true);
            mWebView.getSettings().setDisplayZoomControls(false);
        }
        // optionally enable hardware acceleration of webview
        if (ResourceConfig.isWebviewHwAccel()) {
            mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }

        KeysApplication application = KeysApplication.getInstance();
        Key currentKey = application.getCurrentKey();
        this.welcomePath = currentKey.getWelcomePath();
        if (AppUtils.isBlank(this.welcomePath)) {
            // use default welcome?
            this.welcomePath = getResources().getString(StringResources.welcome_path);
        }

        // init key on start?
        Intent intent = getIntent();
        // A missing extra reads as false, so the continue button then opens MainActivity directly.
        this.initOnStart = intent.getBooleanExtra("_init_on_start", false);

        // On recreation, the saved page state is restored instead of loading the URL again.
        if (savedInstanceState != null) {
            // restore webview state
            mWebView.restoreState(savedInstanceState);
        } else {
            // If both the key's path and the default resource are blank, nothing is loaded and the
            // WebView stays empty.
            if (AppUtils.hasText(this.welcomePath)) {
                // This AppUtils is the fully qualified app.util one, a different class from the
                // imported app.input.util.AppUtils.
                String url = app.util.AppUtils.getAssetUrl(this.welcomePath);
                mWebView.loadUrl(url);
            }
        }

        // Set on every creation, including a recreation from saved state.
        application.welcomeShown = true;
    }

    @Override
    @OnClick
    public void onViewClicked(View view) {
        // Only clicks on the continue button are handled; any other view id is ignored.
        if (Id.continue_button == view.getId()) {
            Logger.log.info("continue clicked...");
            if (this.initOnStart) {
                Logger.log.info("initKey: %s", "main");
                KeysApplication application = KeysApplication.getInstance();
                // The key is found by the fixed name "main"; if none exists, only a warning is
                // logged and the screen stays open.
                Key initKey = application.findKeyByName("main");
                if (initKey != null) {
                    NavigationTask task = new NavigationTask(this);
                    WelcomeResultListener listener = new WelcomeResultListener(this);
                    task.listener = listener;
                    task.execute(initKey);
                } else {
                    Logger.log.warn("null key for name: %s", "main");
                }
            } else {
                this.openMainActivity();
            }
        }
    }

    /**
     * Launch the main activity.
     * @param callbackActivity is the initiating activity.
     */
    public static void launchMainActivity(WelcomeActivity callbackActivity) {
        // A static entry point for code that holds the activity; it simply calls openMainActivity.
        callbackActivity.openMainActivity();
    }

    /**
     * Launch the main activity.
     */
    public final void openMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        // Passes fixed flags to MainActivity: "_welcome_on_start" false and "_on_start" true.
        intent.putExtra("_welcome_on_start", false);
        intent.putExtra("_on_start", true);
        this.startActivity(intent);
        // Finishing removes the welcome screen from the back stack, so back from MainActivity does
        // not return here.
        this.finish();
    }

    /**
     * Callback for selection of menu options etc.
     * @see Activity#onOptionsItemSelected(MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home item is treated as a back press.
        if (item.getItemId() == android.R.id.home) {
            this.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Callback for saving page state etc.
     * @see Activity#onSaveInstanceState(Bundle)
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // save webview page state
        mWebView.saveState(outState);

        // The WebView writes into the same bundle that onCreate later hands to restoreState.
        super.onSaveInstanceState(outState);
    }
}
