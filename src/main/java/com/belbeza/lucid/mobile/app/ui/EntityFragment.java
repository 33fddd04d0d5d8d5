/*
 * Loads one entity by its id from the database and fills a screen with an optional image gallery,
 * a title with an optional second name, a fact sheet page in a WebView and a discarded notice.
 * Feature flags and the entity's own data decide which of these sections is shown. The id goes
 * from newInstance through the arguments into itemId in onCreate. Views are bound in onCreateView
 * and filled in onActivityCreated, so that call order is required. Links tapped in the fact sheet
 * go through EntityWebViewClient to handleUrl, which opens another entity or an asset content
 * screen. Scrolling, scroll-to-top and the discarded button connect the fragment to its host
 * activity through the listeners taken in onAttach.
 */
package com.belbeza.lucid.mobile.app.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import app.content.EntityHelper;
import app.content.ItalicFormatter;
import logging.api.Logger;
import app.resources.FeatureIds;
import app.resources.Id;
import app.resources.KeysApplication;
import com.google.firebase.analytics.FirebaseAnalytics;
import app.resources.Layout;
import app.resources.ResourceConfig;
import app.ui.base.BaseFragment;
import app.ui.base2.ComponentProvider;
import app.ui.listeners.ActivityCallbacks;
import app.ui.listeners.LinkInterceptor;
import app.ui.listeners.PageLoadListener;
import app.ui.listeners.ScrollToTopListener;
import app.ui.listeners.PageScrollable;
import app.ui.state.ScrollState;
import app.util.AppUtils;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belbeza.lucid.mobile.app.views.images.grid.ImageGridFragment;
import com.belbeza.lucid.mobile.app.views.images.pager.ImagePagerFragment;
import com.belbeza.lucid.mobile.app.views.intro.IntroContentActivity;
import com.belbeza.lucid.mobile.core.model.Entity;
import com.belbeza.lucid.mobile.core.model.Image;

import java.sql.SQLException;
import java.util.List;

/**
 * Shows an entity's image gallery, title and fact sheet. A search query passed
 * in the arguments is highlighted in the fact sheet via mark.js.
 */
public class EntityFragment extends BaseFragment implements ScrollToTopListener, ComponentProvider<ScrollState>,
        ActivityCallbacks, PageLoadListener, LinkInterceptor {

    /**
     * Host activity callbacks, set in onAttach only when the context implements that interface;
     * each stays null otherwise, which is why every use checks for null first.
     */
    public PageScrollable scrollListener;
    public ActivityCallbacks clickListener;
    /**
     * Path prefix that handleUrl strips from fact sheet links; set in onCreate from the same
     * helper that builds the path of the loaded fact sheet.
     */
    public String entityPathPrefix;

    /**
     * The view fields below are assigned when onCreateView binds the inflated layout, so they can
     * be used from then on, including in onActivityCreated.
     */
    @BindView(Id.discarded_layout)
    public ViewGroup mDiscardedLayout;
    @BindView(Id.gallery_container)
    public ViewGroup mGalleryContainer;
    @BindView(Id.name)
    public TextView mName;
    @BindView(Id.other_name)
    public TextView mOtherName;
    @BindView(Id.scroll_view)
    public NestedScrollView mScrollView;
    @BindView(Id.title_layout)
    public ViewGroup mTitleLayout;
    @BindView(Id.web_view)
    public WebView mWebView;
    @BindView(Id.web_view_layout)
    public ViewGroup mWebViewLayout;

    /**
     * Database id of the shown entity; it is -1 until onCreate reads it, and stays -1 if no id was
     * passed.
     */
    public int itemId = -1;

    // ----------------------------------------------------------------------
    // Callbacks
    // ----------------------------------------------------------------------

    public class EntityWebViewClient extends WebViewClient {
        /**
         * Page start and finish are passed on to the fragment's PageLoadListener methods, so the
         * search highlighting lives on the fragment.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            onPageLoadStarted(view, url, favicon);
        }

        /**
         * Decides where a tapped link opens. A non-asset URL goes to an external app when the
         * config says so, and an asset URL is handed to handleUrl. Returning true tells the
         * WebView not to load the URL itself.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger.log.debug("shouldOverrideUrlLoading, url: %s", url);
            if (!AppUtils.isAssetUrl(url)) {
                if (ResourceConfig.isWebviewExternalUrlsSystemViewer()) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (android.content.ActivityNotFoundException e) {
                        Logger.log.warn("no app for url: %s", url);
                    }
                    // The link counts as handled even when no app could open it, so the WebView
                    // does not navigate away from the fact sheet.
                    return true;
                }
                // otherwise let the default webview handler load the url in this webview
            } else {
                if (handleUrl(view, url)) {
                    return true;
                }
            }
            // This is reached only for non-asset URLs when the system viewer is off, because
            // handleUrl consumes every asset URL.
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            onPageLoadFinished(view, url);
        }
    }

    /**
     * Sends an in-app asset link to a new screen and reports whether the URL was consumed. A link
     * under entityPathPrefix whose remaining path matches an entity opens EntityActivity for that
     * entity. Any other asset path opens IntroContentActivity if the asset exists. Non-asset URLs
     * return false so the caller can fall back to default loading.
     */
    @Override
    public boolean handleUrl(WebView view, String url) {
        Logger.log.debug("shouldInterceptUrlLoading, url: %s", url);
        if (AppUtils.isAssetUrl(url)) {
            // path after the 22 character asset url prefix
            String contentPath = url.substring(22);
            if (contentPath.startsWith(entityPathPrefix)) {
                // Only the part after the prefix is matched, so it must equal the fact sheet path
                // stored for an entity; a lookup result of -1 means no entity matched.
                String factSheetPath = contentPath.substring(entityPathPrefix.length());
                int id = EntityHelper.findEntityIdByFactSheetPath(factSheetPath);
                if (id != -1) {
                    Logger.log.debug("openEntity, entityId: %d", id);
                    Intent intent = new Intent(getContext(), EntityActivity.class);
                    intent.putExtra("_item_id", id);
                    startActivity(intent);
                    if (AppUtils.isAnalyticsEnabled()) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("item_id", id);
                        // An id of 0 is logged without a name; only positive ids get an item_name
                        // entry.
                        if (id > 0) {
                            String name = EntityHelper.getEntityName(id);
                            bundle.putString("item_name", name);
                        }
                        KeysApplication.getInstance().getFirebaseAnalytics().logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
                    }
                    return true;
                }
                // else continue and examine the url further
            }
            // Reached for asset paths outside the entity prefix, and also for entity-style paths
            // that matched no entity.
            if (AppUtils.isAssetPathValid(contentPath)) {
                Intent intent = new Intent(getContext(), IntroContentActivity.class);
                intent.putExtra("_content_path", contentPath);
                intent.putExtra("_back_navigation", true);
                intent.putExtra("_title", "");
                startActivity(intent);
            } else {
                Logger.log.warn("invalid contentPath or does not exist: %s", contentPath);
            }
            // Returns true even for an invalid path, so a broken asset link leaves the current
            // page in place instead of letting the WebView try it.
            return true;
        }
        return false;
    }

    @Override
    public void onPageLoadStarted(WebView view, String url, Bitmap favicon) {
        Logger.log.debug("onPageLoadStarted: %s", url);
    }

    /**
     * Runs after each fact sheet load. When the arguments carry a search query, it calls mark on
     * the elements with class content, matching separate words exactly. The arguments are always
     * set when the fragment is created through newInstance.
     */
    @Override
    public void onPageLoadFinished(WebView view, String url) {
        Logger.log.debug("onPageFinished: %s", url);

        if (getArguments().containsKey("_search_query")) {
            String query = getArguments().getString("_search_query");
            if (query != null) {
                // keep the query inside the JavaScript string literal
                query = query.replace("\\", "\\\\").replace("'", "\\'");
            }
            String javaScript = "$('.content').mark('" + query
                    + "', { 'separateWordSearch': true, 'accuracy': 'exactly' });";

            // A null callback means the result of the script is discarded.
            mWebView.evaluateJavascript(javaScript, null);
        }
    }

    /**
     * Returns to the origin by scrolling by the negative of the current offset; for example, at x
     * 0 and y 350 it calls smoothScrollBy(0, -350).
     */
    @Override
    public void scrollToTop() {
        Logger.log.debug("scrollToTop...");
        int x = 0 - mScrollView.getScrollX();
        int y = 0 - mScrollView.getScrollY();
        mScrollView.smoothScrollBy(x, y);
    }

    // ----------------------------------------------------------------------
    // Fragment methods
    // ----------------------------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing argument bundle or a missing id both leave itemId at -1.
        itemId = getArguments() != null ? getArguments().getInt("_item_id", -1) : -1;
        // Computed here, before onActivityCreated loads the fact sheet, so handleUrl already has
        // it when a link is tapped.
        entityPathPrefix = AppUtils.getTextUrlPath("");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Logger.log.debug("onActivityCreated...");

        try {
            // The entity's flags decide which sections below are shown or hidden.
            Entity item = getDatabaseHelper().getEntityDao().queryForId(itemId);
            Logger.log.debug("entity: %s", item);

            // set the gallery section
            if (ResourceConfig.getBoolean(FeatureIds.entity_image_gallery) && item.getHasImages()) {
                List<Image> images = EntityHelper.getEntityImages(itemId);
                Fragment fragment = ResourceConfig.isImageGrid() ? ImageGridFragment.newInstance(AppUtils.toGalleryImages(images)) :
                        ImagePagerFragment.newInstance(AppUtils.toGalleryImages(images));
                AppUtils.addFragment(getChildFragmentManager(), fragment, mGalleryContainer.getId());
                mGalleryContainer.setVisibility(View.VISIBLE);
            } else {
                mGalleryContainer.setVisibility(View.GONE);
            }

            // set the name section
            if (ResourceConfig.getBoolean(FeatureIds.entity_show_title)) {
                // Names become styled text when the matching italic config is on; the other-name
                // line is hidden when that name is blank.
                mName.setText(ResourceConfig.isItalicisedNames() ? ItalicFormatter.italiciseToSpanned(item.getName()) : item.getName());
                if (app.input.util.AppUtils.hasNonBlankText(item.getOtherName())) {
                    mOtherName.setText(ResourceConfig.isItalicisedOtherNames() ? ItalicFormatter.italiciseToSpanned(item.getOtherName()) : item.getOtherName());
                    mOtherName.setVisibility(View.VISIBLE);
                } else {
                    mOtherName.setVisibility(View.GONE);
                }
                mTitleLayout.setVisibility(View.VISIBLE);
            } else {
                mTitleLayout.setVisibility(View.GONE);
            }

            // hide the webview layout if no fact sheet present
            if (!item.getHasFactSheet()) {
                mWebViewLayout.setVisibility(View.GONE);
            } else {
                // The URL is loaded only after onCreateView has installed EntityWebViewClient, so
                // links in the fact sheet are routed through handleUrl.
                String factSheetPath = AppUtils.getTextUrlPath(item.getFactSheetPath());
                // This uses the same path helper as entityPathPrefix. handleUrl strips that
                // prefix from link paths before looking up an entity.
                mWebView.loadUrl(AppUtils.getAssetUrl(factSheetPath));
                mWebViewLayout.setVisibility(View.VISIBLE);
            }

            // show the discarded image support text button?
            int entityId = item.getId();
            // The notice shows only when discardedEntities marks this entity and the message
            // feature is on. The button is tagged with itemId, so the clicked view passed to the
            // host carries the entity id.
            if (KeysApplication.getInstance().getKeySelector().discardedEntities.get(entityId) &&
                    ResourceConfig.getBoolean(FeatureIds.show_discarded_message)) {
                Button button = mDiscardedLayout.findViewById(Id.button_why_discarded);
                button.setTag(Id.item_id, itemId);
                button.setVisibility(View.VISIBLE);
                mDiscardedLayout.setVisibility(View.VISIBLE);
            } else {
                mDiscardedLayout.setVisibility(View.GONE);
            }

            // Every change of scroll position is forwarded to the host as the new x and y offsets.
            mScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
                @Override
                public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    // The host activity receives this only if it implements PageScrollable; see
                    // onAttach.
                    if (scrollListener != null) {
                        scrollListener.onScrolled(scrollX, scrollY);
                    }
                }
            });

        } catch (SQLException e) {
            // A database error is only logged; any sections not yet reached keep their state from
            // the layout.
            Logger.log.error(e, "exception: %s", e.getMessage());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Binding assigns every annotated view field and the discarded button's click handler
        // before the WebView is configured.
        View view = inflater.inflate(Layout.entity_fragment, container, false);
        ButterKnife.bind(this, view);

        mWebView.setHorizontalScrollBarEnabled(false);
        // onPageLoadFinished highlights the search query and relies on JavaScript being enabled here.
        if (ResourceConfig.isWebviewJavascript()) {
            mWebView.getSettings().setJavaScriptEnabled(true);
        }
        // The client is set here, before onActivityCreated calls loadUrl, so even the first page
        // load reports its start and finish.
        mWebView.setWebViewClient(new EntityWebViewClient());

        return view;
    }

    /**
     * Handles a click on the discarded-reason button by passing it to the host activity; if the
     * host does not implement ActivityCallbacks, nothing happens.
     */
    @OnClick(Id.button_why_discarded)
    @Override
    public void onViewClicked(View view) {
        Logger.log.debug("onViewClicked...");
        if (clickListener != null) {
            clickListener.onViewClicked(view);
        }
    }

    /**
     * Each listener is taken from the host only if the host implements that interface.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ActivityCallbacks) {
            clickListener = (ActivityCallbacks) context;
        }
        if (context instanceof PageScrollable) {
            scrollListener = (PageScrollable) context;
        }
    }

    /**
     * Returns a new ScrollState holding the current x and y scroll offsets each time it is called.
     */
    @Override
    public ScrollState getComponent() {
        return new ScrollState(mScrollView.getScrollX(), mScrollView.getScrollY());
    }

    // ----------------------------------------------------------------------
    // Static
    // ----------------------------------------------------------------------

    public static EntityFragment newInstance(int id) {
        // Stores the id under the same key that onCreate reads back.
        Bundle bundle = new Bundle();
        bundle.putInt("_item_id", id);
        EntityFragment fragment = new EntityFragment();
        fragment.setArguments(bundle);
        return fragment;
    }
}
