/*
 * Shows one bundled HTML page in a WebView, with a toolbar and a scroll-to-top button. The start
 * page and title come from the launching intent. ContentWebViewClient first passes each link to
 * handleUrl, which opens an entity or feature screen for links under basePath; when configured,
 * other non-asset links go to the system, and asset requests are served from expansion files when
 * the file is there. onPageLoadFinished records lastPath, which survives recreation with the
 * WebView history, and goBackInWebView compares it with contentPath to decide whether Back steps
 * through page history.
 */
package com.belbeza.lucid.mobile.app.views.intro;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import app.content.EntityHelper;
import app.content.ExpansionFiles;
import app.resources.AppResourceIds;
import app.resources.FeatureIds;
import app.resources.Id;
import app.resources.KeysApplication;
import app.resources.Layout;
import app.resources.ResColor;
import app.resources.ResourceConfig;
import app.ui.listeners.ActivityCallbacks;
import app.ui.listeners.LinkInterceptor;
import app.ui.listeners.PageLoadListener;
import app.gallery.GalleryBridge;
import app.util.AppUtils;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.belbeza.lucid.mobile.app.ui.EntityActivity;
import com.belbeza.lucid.mobile.app.ui.FeatureActivity;

import timber.log.Timber;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.List;
import java.util.Locale;

public class IntroContentActivity extends AppCompatActivity implements ActivityCallbacks,
        PageLoadListener, LinkInterceptor {

    @BindView(Id.toolbar)
    public Toolbar mToolbar;
    @BindView(Id.web_view)
    public WebView mWebView;
    @BindView(Id.fab)
    public FloatingActionButton mFab;

    /**
     * Asset-relative path of the start page, read from the "_content_path" extra on every
     * creation, including recreation.
     */
    public String contentPath;
    /**
     * Asset URL of the text root; handleUrl treats links with this prefix as fact-sheet links and
     * strips it to get the lookup path.
     */
    public String basePath;
    /**
     * Asset path of the last page that finished loading; null until the first load finishes.
     */
    public String lastPath;
    /**
     * Set to the action bar height; the floating button is visible only while the page is scrolled
     * further down than this.
     */
    public int scrollThreshold;

    public class ContentWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Timber.d("onPageLoadStarted: %s", url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Hands finished loads to the activity; onPageStarted above only logs and does not
            // call onPageLoadStarted.
            IntroContentActivity.this.onPageLoadFinished(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Timber.d("shouldOverrideUrlLoading: %s", url);

            // check for internal handling first
            if (IntroContentActivity.this.handleUrl(view, url)) {
                return true;
            }
            
            // only non-asset AND system viewer urls need special handling
            if (!AppUtils.isAssetUrl(url) && ResourceConfig.isWebviewExternalUrlsSystemViewer()) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    IntroContentActivity.this.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Timber.w("no app for url: %s", url);
                }
                return true;
            }
            
            // Any other link loads inside this WebView.
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            Timber.d("shouldInterceptRequest: %s", url);

            // Only asset paths found in the expansion file are served here; anything else, or a
            // failed open, gets the WebView's normal loading.
            if (AppUtils.isAssetUrl(url)) {
                String path = AppUtils.getAssetPath(url);
                Timber.i("path: %s", path);
                if (ExpansionFiles.isAssetInExpansion(path)) {
                    try {
                        InputStream is = ExpansionFiles.getExpansionInputStream(path);

                        // Stays null when the path has no extension or MimeTypeMap doesn't know
                        // it.
                        String mimeType = null;
                        String extension = AppUtils.getFileExtension(path);
                        if (extension != null) {
                            MimeTypeMap mime = MimeTypeMap.getSingleton();
                            mimeType = mime.getMimeTypeFromExtension(extension);
                        }

                        // The WebView reads the page resource from this stream instead of from the
                        // packaged assets.
                        return new WebResourceResponse(mimeType, null, is);
                    } catch (IOException e) {
                        // fall through to the default handling
                    }
                }
            }
            
            return super.shouldInterceptRequest(view, url);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(Layout.activity_intro_content);
        // Must follow setContentView, because the bound views are looked up in the layout that was
        // just set.
        ButterKnife.bind(this);

        // With the toolbar as action bar, its up button reaches onOptionsItemSelected as
        // android.R.id.home.
        setSupportActionBar(mToolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setHomeButtonEnabled(true);
        }

        mWebView.setBackgroundColor(ContextCompat.getColor(this, ResColor.main_background_color));
        mWebView.setWebViewClient(new ContentWebViewClient());
        if (ResourceConfig.isWebviewJavascript()) {
            WebSettings ws = mWebView.getSettings();
            ws.setJavaScriptEnabled(true);
        }
        if (ResourceConfig.isWebviewZoom()) {
            WebSettings ws = mWebView.getSettings();
            ws.setSupportZoom(true);
            ws.setBuiltInZoomControls(true);
            ws.setDisplayZoomControls(false);
        }
        if (ResourceConfig.getBoolean(FeatureIds.webview_enable_gallery)) {
            // Page scripts can reach this object only if JavaScript was enabled above.
            mWebView.addJavascriptInterface(new GalleryBridge(this), "gallery");
        }

        Intent intent = getIntent();
        contentPath = intent.getStringExtra("_content_path");
        basePath = AppUtils.getAssetUrl(AppUtils.getTextUrlPath(""));
        
        scrollThreshold = AppUtils.getActionBarHeight(this);
        // Runs on every scroll; with a threshold of 150, a scrollY of 200 shows the button and 100
        // hides it.
        mWebView.getViewTreeObserver().addOnScrollChangedListener(
                () -> AppUtils.setVisible(mFab, mWebView.getScrollY() > scrollThreshold));
        mFab.setOnClickListener((view) -> onViewClicked(view));
        // Starts hidden; onResume recomputes visibility from the current scroll position.
        mFab.setVisibility(View.GONE);

        String title = intent.getStringExtra("_title");
        // A null or blank title becomes empty, which the setTitle override below does not copy to
        // the toolbar.
        setTitle(app.input.util.AppUtils.hasNonBlankText(title) ? title : "");

        // On recreation the saved history and lastPath are restored instead of reloading the start
        // page.
        if (savedInstanceState != null) {
            mWebView.restoreState(savedInstanceState);
            lastPath = savedInstanceState.getString("_last_path");
        } else {
            Timber.i("contentPath: %s", contentPath);
            if (app.input.util.AppUtils.hasText(contentPath)) {
                String url = "file:///android_asset/" + contentPath;
                mWebView.loadUrl(url);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-syncs the button, because a restored or returning page fires no scroll event.
        AppUtils.setVisible(mFab, mWebView.getScrollY() > scrollThreshold);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Writes the history into the same bundle that restoreState reads in onCreate; lastPath is
        // added only after a page has finished loading.
        mWebView.saveState(outState);
        if (lastPath != null) {
            outState.putString("_last_path", lastPath);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        Timber.d("onOptionsItemSelected, itemId: " + itemId);

        switch (itemId) {
            case android.R.id.home:
                // special handling to go back within webview content
                if (goBackInWebView(true)) {
                    return true;
                }
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        Timber.d("setTitle: %s", title);

        super.setTitle(title);
        // A blank page title updates the window title but leaves the toolbar heading as it was.
        if (app.input.util.AppUtils.hasNonBlankText(title)) {
            mToolbar.setTitle(title);
        }
    }

    /* PageLoadListener methods */

    @Override
    public void onPageLoadStarted(WebView view, String url, Bitmap favicon) {
        Timber.d("onPageLoadStarted: %s", url);
    }

    @Override
    public void onPageLoadFinished(WebView view, String url) {
        Timber.d("onPageFinished: %s", url);
        // Taken from the finished URL, so it follows in-page navigation and back steps.
        lastPath = AppUtils.getAssetPath(url);
        Timber.d("lastPath: %s", lastPath);

        setTitle(view.getTitle());

        // Once a page other than the start page finishes, the up indicator becomes a tinted home
        // icon; nothing here restores the original arrow.
        if (lastPath != null && !lastPath.equals(contentPath)) {

            Drawable upArrow = ContextCompat.getDrawable(this, AppResourceIds.ic_home_black_24dp);
            upArrow.setColorFilter(AppUtils.getColorFromRes(ResColor.textColorPrimary),
                    PorterDuff.Mode.SRC_ATOP);
            getSupportActionBar().setHomeAsUpIndicator(upArrow);
        }

        if (AppUtils.isAnalyticsEnabled()) {
            // A lastPath of "text/b.html" is reported as the screen "/content/text/b.html".
            String name = String.format("/content/%s", lastPath);
            KeysApplication.getInstance().getFirebaseAnalytics()
                    .setCurrentScreen(this, name, null);
        }
    }

    /* LinkInterceptor methods */

    @Override
    public boolean handleUrl(WebView view, String url) {
        Timber.d("shouldInterceptUrlLoading: %s", url);

        if (url.startsWith("action:")) {
            // Action links are handled entirely by the helper, and its result decides whether the
            // WebView loads them.
            return AppUtils.handleActionUrl(this, url);
        }

        if (url.startsWith(basePath)) {
            // Locale.ROOT keeps the lowercasing the same on every device locale; basePath +
            // "Plants/Oak.html" gives "plants/oak.html".
            final String factSheetPath = url.substring(basePath.length()).toLowerCase(Locale.ROOT);

            // check for a linked entity
            int entityId = EntityHelper.findEntityIdByFactSheetPath(factSheetPath);

            // -1 means no entity matches; an entity match wins over a feature with the same path.
            if (entityId != -1) {
                Timber.d("openEntity, entityId: %d", entityId);
                Intent intent = new Intent(this, EntityActivity.class);
                intent.putExtra("_item_id", entityId);
                startActivity(intent);

                // send firebase event
                if (AppUtils.isAnalyticsEnabled()) {
                    Bundle params = new Bundle();
                    params.putInt(FirebaseAnalytics.Param.ITEM_ID, entityId);

                    // The item name is added only for positive ids; an id of 0 logs just the id.
                    if (entityId > 0) {
                        params.putString(FirebaseAnalytics.Param.ITEM_NAME,
                                EntityHelper.getEntityName(entityId));
                    }

                    KeysApplication.getInstance().getFirebaseAnalytics().logEvent(
                            FirebaseAnalytics.Event.VIEW_ITEM, params);
                }
                return true;
            } else {
                // check for a linked feature
                int featureId;
                try {
                    List<Integer> featureIds = AppUtils.getHelper().getFeatureDao()
                            .getFeatureIdsByFactSheetPath(factSheetPath);
                    // When several features share the path, the first is used and a warning
                    // logged; a database error counts as no match.
                    if (AppUtils.isNotEmpty(featureIds)) {
                        if (featureIds.size() > 1) {
                            Timber.w("multiple features with factsheet path: %s ", factSheetPath);
                        }
                        featureId = featureIds.get(0);
                    } else {
                        featureId = -1;
                    }
                } catch (SQLException e) {
                    featureId = -1;
                }

                if (featureId != -1) {
                    Timber.d("openFeature: %d", featureId);
                    Intent intent = new Intent(this, FeatureActivity.class);
                    intent.putExtra("_item_id", featureId);
                    startActivity(intent);

                    // send firebase event
                    if (AppUtils.isAnalyticsEnabled()) {
                        Bundle params = new Bundle();
                        params.putInt(FirebaseAnalytics.Param.ITEM_ID, featureId);

                        if (featureId > 0) {
                            params.putString(FirebaseAnalytics.Param.ITEM_NAME,
                                    EntityHelper.getFeatureName(featureId));
                        }

                        KeysApplication.getInstance().getFirebaseAnalytics().logEvent(
                                FirebaseAnalytics.Event.VIEW_ITEM, params);
                    }
                    return true;
                }
            }
        }

        // False lets ContentWebViewClient continue with its external-link and default handling.
        return false;
    }

    /* helpers */

    @Override
    public void onViewClicked(View view) {
        int id = view.getId();

        if (id == Id.fab) {
            // Scrolling to the top drops scrollY below the threshold, so the scroll listener then
            // hides the button.
            mWebView.scrollTo(0, 0);
        }
    }

    public final boolean goBackInWebView(boolean homeButton) {
        boolean consumed = false;

        // special handling to return to previous contentPath
        if (!homeButton) {
            // Only the Back key gets here; it steps back when lastPath is unknown or not under
            // contentPath; with contentPath "text/a.html", lastPath "text/b.html" goes back, but
            // "text/a.html" is left to the activity.
            if (lastPath == null || !lastPath.startsWith(contentPath)) {
                if (mWebView.canGoBack()) {
                    consumed = true;
                    mWebView.goBack();
                }
            }
        }

        return consumed;
    }

    /* overrides */

    @Override
    public void onBackPressed() {
        // check for internal webview history first
        if (goBackInWebView(false)) {
            // The WebView went back one page, so the activity stays open.
            return;
        }

        super.onBackPressed();
    }
}
