/*
 * Hosts one state item, given by the "_item_id" extra, in a single fragment container with an up
 * button and a title. On first creation it reads the state from the database and shows either a
 * WebView of its fact sheet or a StateFragment. Back and up presses go to that fragment first
 * through BackPressHandler. Asset links passed to handleUrl open in IntroContentActivity, and
 * onResume reports a screen name to Firebase Analytics when analytics is on.
 */
package com.belbeza.lucid.mobile.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.webkit.WebView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.resources.FeatureIds;
import app.resources.Id;
import app.resources.KeysApplication;
import app.resources.Layout;
import app.resources.ResourceConfig;
import app.content.EntityHelper;
import app.ui.listeners.BackPressHandler;
import app.ui.listeners.LinkInterceptor;
import app.ui.base.BaseActivity;
import app.gallery.WebViewFragment;

import com.belbeza.lucid.mobile.app.views.intro.IntroContentActivity;
import com.belbeza.lucid.mobile.core.model.State;

import logging.api.Logger;

import app.util.AppUtils;

import java.sql.SQLException;

public class StateActivity extends BaseActivity implements LinkInterceptor {
  public final String tag = StateActivity.class.getSimpleName();
  
  public int itemId;
  public String title;
  public int featureId;
  /**
   * Lets handleFragmentBack be switched off so back and up skip the fragment; it starts true.
   */
  public boolean fragmentBackEnabled = true;
  
  @Override
  public boolean handleUrl(WebView view, String url) {
    Logger.log.debug("shouldInterceptUrlLoading: %s", url);
    final String prefix = "file:///android_asset/";
    if (url.startsWith(prefix)) {
      final String contentPath = url.substring(prefix.length());
      if (!AppUtils.isAssetPathValid(contentPath)) {
        Log.w(tag, "invalid contentPath or does not exist: "+contentPath);
      } else {
        Intent intent = new Intent(this, IntroContentActivity.class);
        intent.putExtra("_content_path", contentPath);
        intent.putExtra("_back_navigation", true);
        intent.putExtra("_title", "");
        startActivity(intent);
      }
      return true;
    }
    return false;
  }
  
  @Override
  public void onBackPressed() {
    if (handleFragmentBack()) return;
    super.onBackPressed();
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(Layout.activity_state);
    
    // -1 when the extra is missing.
    this.itemId = getIntent().getIntExtra("_item_id", -1);
    
    try {
      // On SQLException featureId keeps its default of 0, which then feeds the fallback title and
      // the analytics name.
      featureId = getDatabaseHelper().getStateDao().getFeatureId(itemId);
    } catch (SQLException e) {
    }
    
    String factSheetPath = null;
    // After recreation the FragmentManager restores the earlier fragment in the container, so the
    // state is read and a fragment placed only on first creation.
    if (savedInstanceState == null) {
      try {
        State state = getDatabaseHelper().getStateDao().getState(itemId);
        if (state.getHasFactSheet()) {
          String contentPath = state.getFactSheetPath();
          contentPath = AppUtils.getTextUrlPath(contentPath);
          factSheetPath = contentPath;
        }
      } catch (SQLException e) {
        Log.e(tag, "Exception: "+e.getMessage(), e);
      }
      
      Fragment fragment;
      boolean useWebView = ResourceConfig.getBoolean(FeatureIds.state_webview);
      // The fact-sheet WebView is used only when state_webview is on and a fact-sheet path was
      // found; otherwise, including after a database error, StateFragment shows the item.
      if (!useWebView || !app.input.util.AppUtils.hasText(factSheetPath)) {
        fragment = StateFragment.newInstance(itemId);
      } else {
        fragment = WebViewFragment.newInstance(factSheetPath);
      }
      
      FragmentManager fragmentManager = getSupportFragmentManager();
      FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
      
      fragmentTransaction.replace(Id.fragment_container, fragment);
      fragmentTransaction.commit();
    }
    
    ActionBar actionBar = getSupportActionBar();
    actionBar.setDisplayHomeAsUpEnabled(true);
    actionBar.setDisplayShowHomeEnabled(true);
    
    // A blank "_title" extra falls back to the feature name.
    title = getIntent().getExtras().getString("_title");
    if (app.input.util.AppUtils.isBlank(title))
      title = EntityHelper.getFeatureName(featureId);
    
    actionBar.setTitle(title);
  }
  
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int itemId = item.getItemId();
    Log.d(tag, "onOptionsItemSelected, itemId: " + itemId);
    // The up button lets the fragment handle back first, and otherwise finishes this activity
    // rather than going to a parent screen.
    if (itemId == android.R.id.home) {
      if (handleFragmentBack()) return true;
      finish();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }
  
  /**
   * True only when the flag is on, the container's fragment implements BackPressHandler and its
   * onBackPressed returns true; callers then stop.
   */
  public final boolean handleFragmentBack() {
    if (fragmentBackEnabled) {
      FragmentManager manager = getSupportFragmentManager();
      Fragment fragment = manager.findFragmentById(Id.fragment_container);
      if (fragment instanceof BackPressHandler) {
        BackPressHandler backPressHandler = (BackPressHandler) fragment;
        if (backPressHandler.onBackPressed()) {
          return true;
        }
      }
    }
    return false;
  }
  
  @Override
  public void onResume() {
    super.onResume();
    if (!AppUtils.isAnalyticsEnabled()) return;
    
    String featureName = EntityHelper.getFeatureName(featureId);
    String stateName = EntityHelper.getStateName(itemId);
    // Both names pass through toSlug before filling "/feature/%s/state/%s".
    String screenName = String.format("/feature/%s/state/%s", EntityHelper.toSlug(featureName), EntityHelper.toSlug(stateName));
    KeysApplication.getInstance().getFirebaseAnalytics().setCurrentScreen(this, screenName, null);
  }
}
