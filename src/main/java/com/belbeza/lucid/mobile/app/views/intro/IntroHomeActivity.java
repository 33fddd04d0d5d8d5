/*
 * Shows the intro home page in a WebViewFragment and, on first creation, may ask once whether to
 * download remote images. The page path comes from the "_content_path" extra, or from a string
 * resource when blank. handleUrl keeps the two home pages in place, opens other valid asset links
 * in IntroContentActivity and passes action links to the shared helper. onPageLoadFinished sets
 * pageLoaded so later resumes reload the page, and onDialogResult stores the preference that stops
 * the prompt from returning.
 */
package com.belbeza.lucid.mobile.app.views.intro;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import app.keys.mobile.base.logic.support.AppPreferences;
import app.resources.Id;
import app.resources.KeysApplication;
import app.resources.Layout;
import app.resources.ResourceConfig;
import app.resources.StringResources;
import app.ui.dialog.ConfirmDialogFragment;
import app.ui.listener.DialogResultListener;
import app.ui.listeners.LinkInterceptor;
import app.ui.listeners.PageLoadListener;
import app.gallery.WebViewFragment;
import app.util.AppUtils;

import timber.log.Timber;

import java.io.Serializable;

public class IntroHomeActivity extends AppCompatActivity implements
        PageLoadListener, DialogResultListener, LinkInterceptor {

    public String contentPath;
    /**
     * Never changed in this class, so reloading on resume depends only on pageLoaded.
     */
    public boolean reloadOnResume = true;
    /**
     * False until the first load finishes, so the first resume after creation does not reload.
     */
    public boolean pageLoaded = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(Layout.activity_intro_home);

        Intent intent = getIntent();
        contentPath = intent.getStringExtra("_content_path");
        if (app.input.util.AppUtils.isBlank(contentPath)) {
            contentPath = getResources().getString(StringResources.intro_path);
        }

        Timber.d("mContentPath: " + contentPath);

        // Added only on first creation; after recreation the FragmentManager restores it, and
        // adding again would stack a second page.
        if (savedInstanceState == null) {
            WebViewFragment homeFragment = WebViewFragment.newInstance(contentPath);
            getSupportFragmentManager().beginTransaction()
                    .add(Id.fragment_container, homeFragment)
                    .commit();
        }

        boolean hasDownloads = ResourceConfig.hasRemoteImages();
        // On recreation the FragmentManager restores a prompt that is still open.
        if (hasDownloads && savedInstanceState == null) {
            boolean hideDownloadsMessage = AppPreferences.getInstance().getPreferences()
                    .getBoolean("hide_downloads_message", false);
            if (hideDownloadsMessage) {
                Timber.i("downloads message hidden...");
            } else {
                Timber.d("showDownloadsMessage...");

                ConfirmDialogFragment dialog = ConfirmDialogFragment.newInstance(
                        3000,
                        getString(StringResources.confirm_downloads_message));
                // Not cancelable, so the prompt closes only through one of its two buttons.
                dialog.getArguments().putBoolean("_cancelable", false);
                dialog.getArguments().putString("_positive_text", getString(StringResources.button_download_now));
                dialog.getArguments().putString("_negative_text", getString(StringResources.button_later));
                dialog.show(getSupportFragmentManager(), "_confirm_dialog");
            }
        }
    }

    @Override
    public void onResume() {
        Timber.d("onResume...");
        super.onResume();

        // reload home page to ensure focus on search field is cleared
        if (reloadOnResume && pageLoaded) {
            FragmentManager fm = getSupportFragmentManager();
            // Null when the container holds no fragment, and then nothing is reloaded.
            WebViewFragment fragment = (WebViewFragment)fm.findFragmentById(Id.fragment_container);

            if (fragment != null) {
                Timber.d("reloading page to clear focus...");
                fragment.webView.reload();
            }
        }
    }

    /* LinkInterceptor methods */

    @Override
    public boolean handleUrl(WebView view, String url) {
        Timber.d("shouldInterceptUrlLoading, url: " + url);

        // don't intercept and pass to webview to handle
        if (url.endsWith("intro/home_2.html")) {
            return false;
        }
        if (url.endsWith("intro/home.html")) {
            return false;
        }

        if (url.startsWith("file:///android_asset/")) {
            String contentPath = url.substring("file:///android_asset/".length());
            if (AppUtils.isAssetPathValid(contentPath)) {
                Intent intent = new Intent(this, IntroContentActivity.class);
                intent.putExtra("_content_path", contentPath);
                intent.putExtra("_title", "");
                startActivity(intent);
            } else {
                Timber.w("invalid contentPath or does not exist: " + contentPath);
            }
            return true;
        }
        if (url.startsWith("action:")) {
            return AppUtils.handleActionUrl(this, url);
        }
        // Any other URL is left for the WebView to handle.
        return false;
    }

    /* PageLoadListener methods */

    @Override
    public void onPageLoadStarted(WebView view, String url, Bitmap favicon) {
        Timber.d("onPageLoadStarted: %s", url);
    }

    @Override
    public void onPageLoadFinished(WebView view, String url) {
        Timber.d("onPageLoadFinished: %s", url);
        pageLoaded = true;

        // remove base path
        String path = AppUtils.getAssetPath(url);
        Timber.i("path: %s", path);

        if (AppUtils.isAnalyticsEnabled()) {
            String name = String.format("/content/%s", path);
            KeysApplication.getInstance().getFirebaseAnalytics()
                    .setCurrentScreen(this, name, null);
        }
    }

    /* DialogResultListener methods */

    @Override
    public void onDialogResult(int dialogId, int buttonId, Serializable obj) {
        Timber.d("onDialogResult, request: %d, result: %d", dialogId, buttonId);

        // The flag is saved whichever button was pressed, so the prompt never appears again after
        // either answer; commit writes it synchronously.
        if (dialogId == 3000) {
            if (buttonId == DialogInterface.BUTTON_POSITIVE) {
                // open downloads
                AppUtils.handleActionUrl(this, "action:downloads");
            }

            // don't show again
            SharedPreferences.Editor editor = AppPreferences.getInstance().getPreferences().edit();
            editor.putBoolean("hide_downloads_message", true);
            editor.commit();
        }
    }
}
