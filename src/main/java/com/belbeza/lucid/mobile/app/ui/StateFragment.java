/*
 * Shows one state: an optional image gallery, an optional title and its fact sheet in a WebView.
 * onCreate reads the item id from the arguments set by newInstance, onCreateView binds views and
 * attaches ContentWebViewClient, and onActivityCreated loads the state from the database and fills
 * the views. The client forwards page events to onPageLoadStarted and onPageLoadFinished and sends
 * asset links to handleUrl, which opens a matching entity or another asset page in a new activity.
 * After a page loads, a "_search_query" argument is highlighted in it.
 */
package com.belbeza.lucid.mobile.app.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.resources.FeatureIds;
import app.resources.Id;
import app.resources.KeysApplication;
import com.google.firebase.analytics.FirebaseAnalytics;
import app.resources.Layout;
import app.resources.ResourceConfig;
import app.content.EntityHelper;
import app.ui.listeners.LinkInterceptor;
import app.ui.listeners.PageLoadListener;
import app.ui.base.BaseFragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belbeza.lucid.mobile.app.views.images.grid.ImageGridFragment;
import com.belbeza.lucid.mobile.app.views.images.pager.ImagePagerFragment;
import com.belbeza.lucid.mobile.app.views.intro.IntroContentActivity;
import com.belbeza.lucid.mobile.core.model.Image;
import com.belbeza.lucid.mobile.core.model.State;

import logging.api.Logger;

import org.json.JSONObject;

import app.util.AppUtils;

import java.sql.SQLException;
import java.util.List;

public class StateFragment extends BaseFragment implements PageLoadListener, LinkInterceptor {
  @BindView(Id.gallery_container) public ViewGroup mGalleryContainer;
  @BindView(Id.title_layout) public ViewGroup mTitleLayout;
  @BindView(Id.name) public TextView mName;
  @BindView(Id.web_view_layout) public ViewGroup mWebViewLayout;
  @BindView(Id.web_view) public WebView mWebView;
  
  public int itemId;
  
  /**
   * Asset path that fact sheets sit under, from getTextUrlPath(""); handleUrl strips it before
   * looking up an entity.
   */
  public String entityPathPrefix;

  @Override
  public boolean handleUrl(WebView view, String url) {
    Logger.log.debug("shouldInterceptUrlLoading, url: %s", url);
    if (AppUtils.isAssetUrl(url)) {
      // strip the "file:///android_asset/" prefix
      String contentPath = url.substring(22);
      // Paths under the fact-sheet prefix are matched to an entity by the rest of the path; a
      // match opens EntityActivity, while -1 means no match and the link is treated as a plain
      // asset.
      if (contentPath.startsWith(entityPathPrefix)) {
        String relativePath = contentPath.substring(entityPathPrefix.length());
        int entityId = EntityHelper.findEntityIdByFactSheetPath(relativePath);
        if (entityId != -1) {
          openEntity(entityId);
          return true;
        }
      }
      
      // An unmatched path opens in IntroContentActivity only if the asset exists; an invalid one
      // is just logged, and true is still returned.
      if (!AppUtils.isAssetPathValid(contentPath)) {
        Logger.log.warn("invalid contentPath or does not exist: %s", contentPath);
      } else {
        Intent intent = new Intent(getActivity(), IntroContentActivity.class);
        intent.putExtra("_content_path", contentPath);
        intent.putExtra("_back_navigation", true);
        intent.putExtra("_title", "");
        startActivity(intent);
      }
      return true;
    }
    return false;
  }
  
  /**
   * Starts EntityActivity for the id and, with analytics on, logs a VIEW_ITEM event; the item name
   * is added only for ids above 0.
   */
  private void openEntity(int entityId) {
    Logger.log.debug("openEntity, entityId: %d", entityId);
    Intent intent = new Intent(getActivity(), EntityActivity.class);
    intent.putExtra("_item_id", entityId);
    startActivity(intent);
    
    if (AppUtils.isAnalyticsEnabled()) {
      Bundle params = new Bundle();
      params.putInt("item_id", entityId);
      if (entityId > 0)
        params.putString("item_name", EntityHelper.getEntityName(entityId));
      
      KeysApplication.getInstance().getFirebaseAnalytics().logEvent(FirebaseAnalytics.Event.VIEW_ITEM, params);
    }
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    Bundle args = getArguments();
    // Without arguments, or without the key, itemId is -1.
    itemId = args != null ? args.getInt("_item_id", -1) : -1;
    entityPathPrefix = AppUtils.getTextUrlPath("");
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootView = inflater.inflate(Layout.state_fragment, container, false);
    ButterKnife.bind(this, rootView);
    
    mWebView.setHorizontalScrollBarEnabled(false);
    if (ResourceConfig.isWebviewJavascript())
      mWebView.getSettings().setJavaScriptEnabled(true);
    // Set here, before onActivityCreated loads a URL, so the first page's events already reach
    // this fragment.
    mWebView.setWebViewClient(new ContentWebViewClient());
    return rootView;
  }
  
  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    
    try {
      State state = getDatabaseHelper().getStateDao().getState(itemId);
      Logger.log.debug("state: %s", state);
      
      // The gallery starts hidden and is shown only after a child fragment with at least one image
      // has been added.
      mGalleryContainer.setVisibility(View.GONE);
      if (AppUtils.getBooleanResource(FeatureIds.state_image_gallery)) {
        List<Image> images = EntityHelper.getStateImages(itemId);
        if (images.size() > 0) {
          Fragment fragment;
          // Grid or pager is a config choice; both get the same converted image list.
          if (ResourceConfig.isImageGrid()) {
            fragment = ImageGridFragment.newInstance(AppUtils.toGalleryImages(images));
          } else {
            fragment = ImagePagerFragment.newInstance(AppUtils.toGalleryImages(images));
          }
          AppUtils.addFragment(getChildFragmentManager(), fragment, mGalleryContainer.getId());
          mGalleryContainer.setVisibility(View.VISIBLE);
        }
      }
      
      if (AppUtils.getBooleanResource(FeatureIds.state_show_title)) {
        mName.setText(state.getName());
        mTitleLayout.setVisibility(View.VISIBLE);
      } else {
        mTitleLayout.setVisibility(View.GONE);
      }
      
      // The stored path becomes a text path and then an asset URL before loading; without a fact
      // sheet the web view area is hidden.
      if (state.getHasFactSheet()) {
        String contentPath = state.getFactSheetPath();
        contentPath = AppUtils.getTextUrlPath(contentPath);
        String url = AppUtils.getAssetUrl(contentPath);
        mWebView.loadUrl(url);
        mWebViewLayout.setVisibility(View.VISIBLE);
      } else {
        mWebViewLayout.setVisibility(View.GONE);
      }
      
    } catch (SQLException e) {
      Logger.log.error(e, "exception: %s", e.getMessage());
    }
  }
  
  @Override
  public void onPageLoadStarted(WebView view, String url, Bitmap favicon) {
    Logger.log.debug("onPageLoadStarted: %s", url);
  }
  
  @Override
  public void onPageLoadFinished(WebView view, String url) {
    Logger.log.debug("onPageFinished: %s", url);
    
    Bundle args = getArguments();
    // JSONObject.quote turns the query into a quoted, escaped JavaScript string, so quotes in the
    // query cannot end the literal; the mark call searches words separately with exact accuracy
    // inside elements of class "content".
    if (args.containsKey("_search_query")) {
      String searchQuery = args.getString("_search_query");
      // highlight the search query in the page content
      String js = "$('.content').mark("+JSONObject.quote(searchQuery)+", { 'separateWordSearch': true, 'accuracy': 'exactly' });";
      mWebView.evaluateJavascript(js, null);
    }
    
  }
  
  public static StateFragment newInstance(int itemId) {
    Bundle bundle = new Bundle();
    bundle.putInt("_item_id", itemId);
    
    StateFragment fragment = new StateFragment();
    fragment.setArguments(bundle);
    return fragment;
  }
  
  /**
   * Bridges WebView callbacks to the fragment: page start and finish go to the listener methods,
   * link loads to shouldOverrideUrlLoading.
   */
  public class ContentWebViewClient extends WebViewClient {
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
      StateFragment.this.onPageLoadStarted(view, url, favicon);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
      Logger.log.debug("shouldOverrideUrlLoading, url: %s", url);

      if (!AppUtils.isAssetUrl(url)) {
        // Let Android handle the URL, e.g. "http" or "tel" scheme
        if (ResourceConfig.isWebviewExternalUrlsSystemViewer()) {
          Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
          try {
            startActivity(intent);
          } catch (android.content.ActivityNotFoundException e) {
            Logger.log.warn("no app for url: %s", url);
          }
          return true;
        }

      } else {
        // URL has "file:///android_asset/" prefix, i.e. is a local resource under
        // /assets, and app may intercept this and use alternative functionality
        if (handleUrl(view, url)) {
          return true;
        }
      }

      return super.shouldOverrideUrlLoading(view, url);
    }
    
    @Override
    public void onPageFinished(WebView view, String url) {
      StateFragment.this.onPageLoadFinished(view, url);
    }
  }

}
