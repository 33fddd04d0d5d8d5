/*
 * Shows a disclaimer page from the app's assets in a web view and, when its continue button is
 * pressed, replaces itself with the next start screen. onCreate sets up the optional toolbar and
 * the web view options from ResourceConfig, requires a current key, then either restores web view
 * state saved by onSaveInstanceState or loads the configured page. onViewClicked picks an intro
 * action, the welcome page or MainActivity, and finishes this activity even if starting the next
 * one throws. Back and the toolbar home button only close the screen when a toolbar exists.
 */
package com.belbeza.lucid.mobile.app.views.disclaimer;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import timber.log.Timber;

import com.belbeza.lucid.mobile.app.ui.MainActivity;
import com.belbeza.lucid.mobile.app.views.welcome.WelcomeActivity;

import app.resources.Id;
import app.resources.KeysApplication;
import app.resources.Layout;
import app.resources.ResourceConfig;
import app.resources.StringResources;
import app.ui.listeners.ActivityCallbacks;
import app.input.util.AppUtils;

/**
 * Shows the disclaimer page in a web view, with a button to continue
 * to the intro, the welcome page or the main screen.
 */
public class DisclaimerActivity extends AppCompatActivity implements ActivityCallbacks {

    /**
     * Set in onCreate from whether the layout supplied a toolbar; onBackPressed reads it to decide
     * whether back may close the screen.
     */
    public boolean hasToolbar;

    @BindView(Id.toolbar) public Toolbar mToolbar;
    @BindView(Id.web_view) public WebView mWebView;

    public String pagePath;

    @Override
    public void onBackPressed() {
        // Without a toolbar back does nothing, so the continue button is the only way to leave.
        if(hasToolbar) {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Layout.activity_disclaimer);
        ButterKnife.bind(DisclaimerActivity.this);

        if(mToolbar != null) {
            setSupportActionBar(mToolbar);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                // Passing 0 under the DISPLAY_SHOW_HOME mask clears just that flag and leaves the
                // other display options as they were.
                actionBar.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_HOME);
                actionBar.setTitle(StringResources.title_disclaimer);
            }
        }
        hasToolbar = mToolbar != null;

        if (ResourceConfig.isWebviewJavascript()) {
            mWebView.getSettings().setJavaScriptEnabled(true);
        }
        if (ResourceConfig.isWebviewZoom()) {
            mWebView.getSettings().setSupportZoom(true);
            mWebView.getSettings().setBuiltInZoomControls(true);
            // Pinch zoom stays available while the on-screen zoom buttons are hidden.
            mWebView.getSettings().setDisplayZoomControls(false);
        }
        if (ResourceConfig.isWebviewHwAccel()) {
            mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }

        // fails when no key is loaded
        if (KeysApplication.getInstance().getCurrentKey() == null) {
            throw new NullPointerException();
        }
        pagePath = null;
        if(AppUtils.isBlank(pagePath)) {
            // The page path comes from the disclaimer_path string resource.
            pagePath = getResources().getString(StringResources.disclaimer_path);
        }

        //webview content is restored on recreation
        if(savedInstanceState != null) {
            mWebView.restoreState(savedInstanceState);
        }
        else if(AppUtils.hasText(pagePath)) {
            // On a fresh start, getAssetUrl turns the resource path into the URL the web view
            // loads.
            String url = app.util.AppUtils.getAssetUrl(pagePath);
            mWebView.loadUrl(url);
        }
        // Reached only after the key check passes, so the flag is not set when onCreate throws.
        KeysApplication.getInstance().loaded = true;
    }//onCreate


    @Override
    @OnClick
    public void onViewClicked(View view) {
        if(Id.continue_button == view.getId()) {
            Intent intent = null;
            try {
                // The intro takes precedence; if it is enabled but its action name is blank,
                // intent stays null and control falls through to MainActivity, not to the welcome
                // page.
                if(ResourceConfig.hasIntroPage()) {
                    String actionName = ResourceConfig.getIntroActionName();
                    if(AppUtils.hasText(actionName)) {
                        Timber.d("showing intro using actionName: %s", actionName);
                        intent = new Intent();
                        intent.setAction(actionName);
                        intent.putExtra("_on_start", true);
                    }
                }
                else if(ResourceConfig.hasWelcomePage()) {
                    intent = new Intent(this, WelcomeActivity.class);
                    intent.putExtra("_content_path", getString(StringResources.welcome_path));
                    intent.putExtra("_init_on_start", true);
                }
                //if neither an intro action nor a welcome page is used, launch the MainActivity instead
                if(intent == null) {
                    intent = new Intent(this, MainActivity.class);
                    intent.putExtra("_init_on_start", true);
                    intent.putExtra("_welcome_on_start", false);
                    intent.putExtra("_on_start", true);
                }
                // An implicit intro intent with no matching activity makes startActivity throw;
                // the finally block still finishes this screen before the exception propagates.
                startActivity(intent);
            }
            finally {
                finish();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Routed through onBackPressed so the toolbar check applies to the home button too.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Writes the web view's history into the bundle that onCreate later passes to
        // restoreState, which is why the asset is not reloaded on recreation.
        mWebView.saveState(outState);
        super.onSaveInstanceState(outState);
    }
}//DisclaimerActivity
