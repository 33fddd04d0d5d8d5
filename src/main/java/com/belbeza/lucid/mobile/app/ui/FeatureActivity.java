package com.belbeza.lucid.mobile.app.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import b.l.a.k;
import app.util.t;

import com.belbeza.lucid.mobile.app.views.intro.IntroContentActivity;
import com.belbeza.lucid.mobile.core.model.Feature;

import app.resources.FeatureIds;
import app.resources.Id;
import app.resources.KeysApplication;
import app.resources.Layout;
import app.resources.ResourceConfig;
import keys.player.mobile.common.ui.callbacks.BackPressHandler;
import keys.player.mobile.common.ui.callbacks.LinkInterceptor;
import app.content.EntityHelper;
import app.ui.base.BaseActivity;
import app.gallery.WebViewFragment;
import keys.player.mobile.common.util.text.StringUtils;

import java.sql.SQLException;

/**
 * Container Activity for hosting FeatureFragment or the web view of a feature's fact sheet.
 */
@SuppressLint("DefaultLocale")
public class FeatureActivity extends BaseActivity implements LinkInterceptor {

    public String title;
    public int entityId;

    public boolean backNavigationEnabled = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Layout.activity_feature);

        entityId = getIntent().getIntExtra("_item_id", -1);

        // Only on first creation. After recreation the fragment manager restores the fragment, and
        // adding another would stack a second one.
        if (savedInstanceState == null) {
            String factSheetPath = null;
            try {
                final Feature feature = BaseActivity.getDatabaseHelper().getFeatureDao().getFeature(entityId);
                if (feature.getHasFactSheet()) {
                    factSheetPath = t.n0(feature.getFactSheetPath());
                }
            } catch (SQLException e) {
                i.a.a_2.d_4.d(e, "Exception: %s", e.getMessage());
            }

            final Fragment fragment;
            // The web view needs both the feature flag and a non-blank fact sheet path. Otherwise
            // the native FeatureFragment is shown.
            if (ResourceConfig.getBoolean(FeatureIds.feature_webview)
                && StringUtils.hasText(factSheetPath)) {
                fragment = WebViewFragment.newInstance(factSheetPath);
            } else {
                fragment = FeatureFragment.newInstance(entityId);
            }

            // adds the fragment in a new transaction and commits it
            final b.l.a.t transaction = new b.l.a.a_2((k) S());
            transaction.b(Id.fragment_container, fragment);
            transaction.d();
        }

        b.b.k.a_2 actionBar = X();
        actionBar.m(true);
        actionBar.s(true);
        title = getIntent().getStringExtra("_title");
        if (StringUtils.isBlank(title)) {
            title = EntityHelper.getFeatureName(entityId);
        }
        actionBar.v(title);
    }

    @Override
    public void onBackPressed() {
        // The hosted fragment gets the back press first, and it is consumed when the fragment
        // returns true.
        if (handleBackInFragment()) {
            return;
        }

        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up follows the same rule as back: the fragment may consume it first, and otherwise
            // the activity finishes.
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
            final Fragment fragment = S().b(Id.fragment_container);
            if (fragment instanceof BackPressHandler) {
                return ((BackPressHandler) fragment).handleBackPress();
            }
        }

        return false;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        i.a.a_2.d_4.a("shouldInterceptUrlLoading, url: %s", url);

        if (url.startsWith("file:///android_asset/")) {
            final String contentPath = url.substring(22);

            if (t.x0(contentPath)) {
                Intent intent = new Intent(this, IntroContentActivity.class);
                intent.putExtra("_content_path", contentPath);
                intent.putExtra("_back_navigation", true);
                intent.putExtra("_title", "");
                startActivity(intent);
            } else {
                i.a.a_2.d_4.k("invalid contentPath or does not exist: %s", contentPath);
            }

            // Consumed even when the path is invalid, so the WebView never navigates to it.
            return true; // intercept
        }

        return false;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (t.t()) {
            String.format("/feature/%s", EntityHelper.toSlug(EntityHelper.getFeatureName(entityId)));
            KeysApplication.getInstance().getPlayerConfigSource();
            // no tracker is available here, so this ends in a NullPointerException
            throw null;
        }
    }
}
