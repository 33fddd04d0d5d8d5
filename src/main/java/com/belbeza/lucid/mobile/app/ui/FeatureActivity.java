/*
 * Shows one feature, either as a web view of its fact sheet when the feature flag allows it and a
 * sheet exists, or as a FeatureFragment. onCreate adds the fragment only on first creation and
 * sets the title from the intent or the feature name. Back and up both offer the event to the
 * hosted fragment first through handleBackInFragment. handleUrl opens asset links from the page as
 * static content in IntroContentActivity.
 */
package com.belbeza.lucid.mobile.app.ui;

import timber.log.Timber;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import androidx.appcompat.app.ActionBar;

import app.util.AppUtils;

import com.belbeza.lucid.mobile.app.views.intro.IntroContentActivity;
import com.belbeza.lucid.mobile.core.model.Feature;

import app.resources.FeatureIds;
import app.resources.Id;
import app.resources.KeysApplication;
import app.resources.Layout;
import app.resources.ResourceConfig;
import app.ui.listeners.BackPressHandler;
import app.ui.listeners.LinkInterceptor;
import app.content.EntityHelper;
import app.ui.base.BaseActivity;
import app.gallery.WebViewFragment;

import java.sql.SQLException;

/**
 * Container Activity for hosting FeatureFragment or the web view of a feature's fact sheet.
 */
@SuppressLint("DefaultLocale")
public class FeatureActivity extends BaseActivity implements LinkInterceptor {

    public String title;
    public int featureId;

    /**
     * When false, back and up skip the fragment and go straight to the activity's default
     * handling.
     */
    public boolean backNavigationEnabled = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Layout.activity_feature);

        // -1 when the intent carries no id.
        featureId = getIntent().getIntExtra("_item_id", -1);

        // Only on first creation; after recreation the fragment manager restores the existing
        // fragment, and adding another would stack a second one in the container.
        if (savedInstanceState == null) {
            String factSheetPath = null;
            try {
                // A database error is logged and leaves factSheetPath null, which selects
                // FeatureFragment below.
                final Feature feature = BaseActivity.getDatabaseHelper().getFeatureDao().getFeature(featureId);
                if (feature.getHasFactSheet()) {
                    factSheetPath = AppUtils.getTextUrlPath(feature.getFactSheetPath());
                }
            } catch (SQLException e) {
                Timber.e(e, "Exception: %s", e.getMessage());
            }

            final Fragment fragment;
            if (ResourceConfig.getBoolean(FeatureIds.feature_webview)
                && app.input.util.AppUtils.hasText(factSheetPath)) {
                fragment = WebViewFragment.newInstance(factSheetPath);
            } else {
                fragment = FeatureFragment.newInstance(featureId);
            }

            // adds the fragment in a new transaction and commits it
            getSupportFragmentManager().beginTransaction().add(Id.fragment_container, fragment).commit();
        }

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        title = getIntent().getStringExtra("_title");
        if (app.input.util.AppUtils.isBlank(title)) {
            // Without a title extra, the feature's name is used.
            title = EntityHelper.getFeatureName(featureId);
        }
        actionBar.setTitle(title);
    }

    @Override
    public void onBackPressed() {
        // A fragment that consumes back, for example by going back in its own history, keeps the
        // activity open.
        if (handleBackInFragment()) {
            return;
        }

        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up follows the same rule as back, but finishes the activity instead of calling the
            // default back handling.
            if (handleBackInFragment()) {
                return true;
            }
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public final boolean handleBackInFragment() {
        if (backNavigationEnabled) {
            final Fragment fragment = getSupportFragmentManager().findFragmentById(Id.fragment_container);
            if (fragment instanceof BackPressHandler) {
                // The fragment's return value decides whether the event was consumed.
                return ((BackPressHandler) fragment).onBackPressed();
            }
        }

        return false;
    }

    @Override
    public boolean handleUrl(WebView view, String url) {
        Timber.d("shouldInterceptUrlLoading, url: %s", url);

        if (url.startsWith("file:///android_asset/")) {
            final String contentPath = url.substring(22);

            if (AppUtils.isAssetPathValid(contentPath)) {
                Intent intent = new Intent(this, IntroContentActivity.class);
                intent.putExtra("_content_path", contentPath);
                intent.putExtra("_back_navigation", true);
                intent.putExtra("_title", "");
                startActivity(intent);
            } else {
                Timber.w("invalid contentPath or does not exist: %s", contentPath);
            }

            // Asset URLs are always consumed, even invalid ones, so the web view never loads them
            // itself; other URLs load normally.
            return true; // intercept
        }

        return false;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (AppUtils.isAnalyticsEnabled()) {
            // Screen names take the form /feature/slug, built from the feature's name.
            String name = String.format("/feature/%s", EntityHelper.toSlug(EntityHelper.getFeatureName(featureId)));
            KeysApplication.getInstance().getFirebaseAnalytics().setCurrentScreen(this, name, null);
        }
    }
}
