/*
 * Shows one feature record, loaded from the database by the id in the fragment arguments, as an
 * optional image gallery (grid or pager), an optional title and a fact-sheet page in a WebView.
 * onCreate reads the id and the content-path prefix. onCreateView then inflates and binds the
 * views and installs FeatureWebClient. onActivityCreated fills those views, so binding must come
 * first. FeatureWebClient sends page events to this fragment's listener methods and asset links to
 * handleUrl, which opens an entity screen or a content screen; a finished page may also get a
 * search query highlighted by script.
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

import app.util.AppUtils;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belbeza.lucid.mobile.app.views.images.grid.ImageGridFragment;
import com.belbeza.lucid.mobile.app.views.images.pager.ImagePagerFragment;
import com.belbeza.lucid.mobile.app.views.intro.IntroContentActivity;
import com.belbeza.lucid.mobile.core.model.Feature;
import com.belbeza.lucid.mobile.core.model.Image;

import app.resources.FeatureIds;
import app.resources.Id;
import app.resources.Layout;
import app.resources.ResourceConfig;

import app.content.EntityHelper;
import app.ui.base.BaseFragment;

import app.resources.KeysApplication;
import com.google.firebase.analytics.FirebaseAnalytics;
import app.ui.listeners.PageLoadListener;
import app.ui.listeners.LinkInterceptor;

import timber.log.Timber;

import java.sql.SQLException;
import java.util.List;

/**
 * Fragment for displaying feature info
 */
public class FeatureFragment extends BaseFragment
  implements PageLoadListener, LinkInterceptor {

  @BindView(Id.gallery_container)
  public ViewGroup mGalleryContainer;

  @BindView(Id.title_layout)
  public ViewGroup mTitleLayout;

  @BindView(Id.name)
  public TextView mName;

  @BindView(Id.web_view_layout)
  public ViewGroup mWebViewLayout;

  @BindView(Id.web_view)
  public WebView mWebView;

  /**
   * Id of the feature to show, or -1 when no arguments were supplied.
   */
  public int itemId;
  /**
   * Asset path prefix of fact-sheet pages; handleUrl strips it from a link path before looking up
   * an entity.
   */
  public String contentPathPrefix;


  /**
   * create instance
   */
  public static FeatureFragment newInstance(int itemId) {
    // The "_item_id" key must match the one onCreate reads back.
    Bundle args = new Bundle();
    args.putInt("_item_id", itemId);

    FeatureFragment fragment = new FeatureFragment();
    fragment.setArguments(args);
    return fragment;
  }


  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Falls back to -1 when the arguments are missing or lack the key.
    itemId = getArguments() != null ? getArguments().getInt("_item_id", -1) : -1;
    // Built from an empty path, so it holds only the bare prefix that handleUrl compares link
    // paths against.
    contentPathPrefix = AppUtils.getTextUrlPath("");
  }


  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
    Bundle savedInstanceState) {

    View view = inflater.inflate(Layout.feature_fragment, container, false);
    ButterKnife.bind(this, view);

    mWebView.setHorizontalScrollBarEnabled(false);

    // JavaScript is turned on only when the resource config allows it; otherwise the WebView keeps
    // its default settings.
    if (ResourceConfig.isWebviewJavascript()) {
      mWebView.getSettings().setJavaScriptEnabled(true);
    }

    // Without this client, page events and link clicks would not reach this fragment.
    mWebView.setWebViewClient(new FeatureWebClient());

    return view;
  }


  public class FeatureWebClient extends WebViewClient {

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
      onPageLoadStarted(view, url, favicon);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
      Timber.d("shouldOverrideUrlLoading, url: %s", url);

      boolean handled = false;

      // Asset links are handled in-app; other links go to an external viewer only when configured,
      // and otherwise fall through to the default handling.
      if (AppUtils.isAssetUrl(url)) {
        handled = handleUrl(view, url);
      } else if (ResourceConfig.isWebviewExternalUrlsSystemViewer()) {
        // try to open url in system viewer
        Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        try {
          // If no app can open the link, the failure is only logged, but the link still counts as
          // handled, so the WebView does not load it.
          startActivity(webIntent);
        } catch (android.content.ActivityNotFoundException e) {
          Timber.w("no app for url: %s", url);
        }
        handled = true;
      }

      return handled || super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
      onPageLoadFinished(view, url);
    }
  }


  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    Feature feature;

    try {
      // A SQLException here skips all of the view setup below and is only logged.
      feature = getDatabaseHelper().getFeatureDao().getFeature(itemId);
      Timber.d("feature: %s", feature);

      // The gallery starts hidden and is shown only after a child fragment has been added to it.
      mGalleryContainer.setVisibility(View.GONE);

      if (AppUtils.getBooleanResource(FeatureIds.feature_image_gallery)) {
        List<Image> images = EntityHelper.getFeatureImages(itemId);

        // An empty image list leaves the gallery hidden.
        if (images.size() > 0) {
          Fragment fragment;
          if (ResourceConfig.isImageGrid()) {
            fragment = ImageGridFragment.newInstance(
              AppUtils.toGalleryImages(images));

          } else {
            fragment = ImagePagerFragment.newInstance(
              AppUtils.toGalleryImages(images));
          }

          // The child fragment manager keeps the gallery nested inside this fragment's container.
          AppUtils.addFragment(getChildFragmentManager(), fragment,
            mGalleryContainer.getId());
          mGalleryContainer.setVisibility(View.VISIBLE);
        }
      }

      if (AppUtils.getBooleanResource(FeatureIds.feature_show_title)) {
        mName.setText(feature.getName());
        mTitleLayout.setVisibility(View.VISIBLE);
      } else {
        mTitleLayout.setVisibility(View.GONE);
      }

      // Without a fact sheet, the WebView area is hidden and nothing is loaded, so
      // onPageLoadFinished is not reached for this feature.
      if (feature.getHasFactSheet()) {

        // The fact-sheet path becomes a text path and then an asset URL, the form that handleUrl
        // later parses.
        String contentPath = AppUtils.getTextUrlPath(feature.getFactSheetPath());
        String url = AppUtils.getAssetUrl(contentPath);
        mWebView.loadUrl(url);
        mWebViewLayout.setVisibility(View.VISIBLE);

      } else {
        mWebViewLayout.setVisibility(View.GONE);
      }

    } catch (SQLException e) {
      Timber.e(e, "exception: %s", e.getMessage());
    }
  }


  @Override
  public void onPageLoadFinished(WebView view, String url) {
    Timber.d("onPageFinished: %s", url);

    // newInstance never sets "_search_query", so highlighting happens only when that key has been
    // added to the arguments some other way.
    if (getArguments().containsKey("_search_query")) {
      // escape the query so it stays inside the quoted script string
      String query = String.valueOf(getArguments().getString("_search_query"))
        .replace("\\", "\\\\").replace("'", "\\'");
      // Marks each word of the query separately, with exact matching, inside .content; for
      // example, the query it's is passed as 'it\'s'.
      String script = "$('.content').mark('"
        + query
        + "', { 'separateWordSearch': true, 'accuracy': 'exactly' });";
      // The null callback means the script's result is ignored.
      mWebView.evaluateJavascript(script, null);
    }
  }


  @Override
  public void onPageLoadStarted(WebView view, String url, Bitmap favicon) {
    Timber.d("onPageLoadStarted: %s", url);
  }


  @Override
  public boolean handleUrl(WebView view, String url) {

    Timber.d("shouldInterceptUrlLoading, url: %s", url);

    // Returning false for non-asset URLs lets the caller pick another way to handle them.
    if (AppUtils.isAssetUrl(url)) {

      // strip the 22-character asset url prefix
      String contentPath = url.substring(22);

      // try to match entity prefix
      if (contentPath.startsWith(contentPathPrefix)) {

        // For example, with prefix P, the content path P + "a/b.html" gives the lookup key
        // "a/b.html".
        String factSheetPath = contentPath.substring(contentPathPrefix.length());
        // A result of -1 means no entity uses this fact sheet, so the link falls through to the
        // content-screen check.
        int entityId = EntityHelper.findEntityIdByFactSheetPath(factSheetPath);

        if (entityId != -1) {
          // open the matching entity
          Timber.d("openEntity, entityId: %d", entityId);

          Intent intent = new Intent(getActivity(), EntityActivity.class);
          intent.putExtra("_item_id", entityId);
          startActivity(intent);

          // add analytics event
          if (AppUtils.isAnalyticsEnabled()) {
            Bundle bundle = new Bundle();
            bundle.putInt("item_id", entityId);

            // Id 0 is still logged, but a name is looked up only for positive ids.
            if (entityId > 0) {
              bundle.putString("item_name", EntityHelper.getEntityName(entityId));
            }

            KeysApplication.getInstance().getFirebaseAnalytics().logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
          }

          // handled successfully
          return true;
        }
      }

      // try to open content url
      if (AppUtils.isAssetPathValid(contentPath)) {
        // Any other valid asset path opens as a content screen with back navigation and an empty
        // title.
        Intent intent = new Intent(getActivity(), IntroContentActivity.class);
        intent.putExtra("_content_path", contentPath);
        intent.putExtra("_back_navigation", true);
        intent.putExtra("_title", "");
        startActivity(intent);
      } else {
        // An invalid path is only logged; the method still returns true, so the WebView never
        // loads it.
        Timber.w("invalid contentPath or does not exist: %s", contentPath);
      }

      // handled successfully
      return true;
    }

    return false;
  }

}
