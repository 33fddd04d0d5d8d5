/*
 * Shows a swipeable sequence of entity detail pages, one fragment per id in entityIds, which comes
 * from the launching intent or, when absent, from the key selector's matching entities. onCreate
 * builds the ViewPager with PagerAdapter and PageChangeListener, selects the page for the
 * requested id, and sets up the dismissible hint card, the report toolbar and a floating button
 * that scrolls the current page to the top. PageChangeListener keeps currentPosition, which
 * getEntityId, reporting and factsheet sharing read. PagerAdapter keeps currentFragment, which
 * onResume and the FAB click use. Pages report their scroll through onScrolled and route links
 * through handleUrl.
 */
package com.belbeza.lucid.mobile.app.ui;

import timber.log.Timber;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import app.util.AppUtils;
import app.gallery.WebViewFragment;
import app.ui.state.ScrollState;
import com.belbeza.lucid.mobile.core.model.Entity;
import java.sql.SQLException;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.belbeza.lucid.mobile.app.views.intro.IntroContentActivity;
import com.belbeza.lucid.mobile.app.views.why_discarded.WhyDiscardedFragment;

import app.resources.FeatureIds;
import app.resources.Id;
import app.resources.IntegerRes;
import app.resources.KeysApplication;
import com.google.firebase.analytics.FirebaseAnalytics;
import app.resources.Layout;
import app.resources.MenuRes;
import app.resources.ResourceConfig;
import app.resources.StringResources;
import app.ui.listeners.ActivityCallbacks;
import app.ui.listeners.LinkInterceptor;
import app.ui.listeners.PageScrollable;
import app.ui.listeners.ScrollToTopListener;
import app.content.EntityHelper;
import app.ui.base2.ComponentProvider;
import app.keys.mobile.base.logic.support.AppPreferences;
import app.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Entity details paging...
 */
public class EntityPagerActivity extends BaseActivity implements
        PageScrollable, ActivityCallbacks, LinkInterceptor {

    @BindView(Id.fab)
    public FloatingActionButton mFab;

    /**
     * Hint card and report toolbar; either may be absent from the layout, so both are null-checked
     * before use.
     */
    public ViewGroup cardView, buttonToolbar;

    /**
     * Must be List of int (Integer).
     */
    public List<Integer> entityIds;
    /**
     * Fallback action bar title: the intent's title extra or the generic entity title, restored
     * when a page has no label.
     */
    public String title;

    /**
     * Path prefix of fact sheet URLs, got by passing an empty path to getTextUrlPath; handleUrl
     * strips it to find the fact sheet path of a linked entity.
     */
    public String contentPathPrefix;

    /**
     * Index into entityIds of the page last selected; starts at 0 and is updated only by
     * PageChangeListener.
     */
    public int currentPosition;

    public ViewPager viewPager;
    public PagerAdapter pagerAdapter;
    public PageChangeListener pageChangeListener;

    /**
     * Scroll threshold (the action bar height): the FAB shows only when the current page is
     * scrolled strictly further down than this.
     */
    public int scrollThreshold;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Layout.activity_entity_pager);
        ButterKnife.bind(this);

        contentPathPrefix = AppUtils.getTextUrlPath("");

        // -1 marks a missing id; the start page is chosen from it further down.
        final int entityId = getIntent().getIntExtra("_item_id", -1);
        entityIds = getIntent().getIntegerArrayListExtra("_item_ids");
        if (entityIds == null) {
            Timber.w("entityIds not specified, using remaining set");
            // Copied into a new list so the pager holds its own list of ids.
            entityIds = new ArrayList<>(getKeySelector().getMatchingEntityIds());
        }

        scrollThreshold = AppUtils.getActionBarHeight(this);
        mFab.setOnClickListener(view -> onViewClicked(view));
        // Stays hidden until a page reports a scroll position above scrollThreshold.
        mFab.setVisibility(View.GONE); // off by default

        pagerAdapter = new PagerAdapter(getSupportFragmentManager());
        pageChangeListener = new PageChangeListener();

        viewPager = findViewById(Id.view_pager);
        // registers the page change listener
        viewPager.addOnPageChangeListener(pageChangeListener);
        // The listener is added before the adapter and the initial setCurrentItem, so a start
        // index other than 0 fires onPageSelected and sets the title.
        viewPager.setAdapter(pagerAdapter);
        // Keeps one page on each side alive beside the current one.
        viewPager.setOffscreenPageLimit(1);

        // hint
        cardView = findViewById(Id.card_view);
        if (cardView != null) {
            // Shown only with more than one page and while the dismiss count is at most the
            // threshold resource; with a threshold of 2, counts 0, 1 and 2 show the card and 3
            // hides it.
            final boolean visible = (entityIds != null ? entityIds.size() : -1) > 1
                    && AppPreferences.getSharedSettings().getPreferences().getInt("pager_hint_dismiss_count", 0)
                    <= AppUtils.getIntegerResource(IntegerRes.hint_dismiss_threshold);
            cardView.setVisibility(visible ? View.VISIBLE : View.GONE);
            if (visible) {
                final Button button = cardView.findViewById(Id.button_right);
                button.setOnClickListener(view -> onViewClicked(view));
            }
        }

        buttonToolbar = findViewById(Id.button_toolbar);
        if (buttonToolbar != null) {
            // The toolbar needs reporting switched on in the application and its own feature flag;
            // the menu entry checks a separate flag.
            final boolean visible = KeysApplication.getInstance().isReportingEnabled()
                    && ResourceConfig.getBoolean(FeatureIds.reporting_toolbar_enabled);
            buttonToolbar.setVisibility(visible ? View.VISIBLE : View.GONE);

            if (visible) {
                final Button button = buttonToolbar.findViewById(Id.report_button);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        submitReport();
                    }
                });
            }
        }

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        title = getIntent().getStringExtra("_title");
        if (app.input.util.AppUtils.isBlank(title)) {
            title = AppUtils.getResourceStringByName("title_entity");
        }
        setTitle(title);

        int startIdx = 0;
        // Falls back to the first page when no id was passed or it is not in the list; with ids
        // [7, 12, 30] and id 12 the pager starts at index 1.
        if (entityId != -1 && entityIds.contains(entityId)) {
            startIdx = entityIds.indexOf(entityId);
        }
        viewPager.setCurrentItem(startIdx);
        // On a new pager the current item is already 0, so setCurrentItem(0) selects nothing new.
        // Calling onPageSelected directly sets currentPosition and the title for the first page.
        if (startIdx == 0 && !entityIds.isEmpty()) { // callback not invoked
            pageChangeListener.onPageSelected(startIdx);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuRes.entity_menu, menu);

        // Each optional menu group is inflated only when its feature is on, so the items handled
        // in onOptionsItemSelected exist only then.
        if (KeysApplication.getInstance().isReportingEnabled()
                && ResourceConfig.getBoolean(FeatureIds.reporting_menu_enabled)) {
            getMenuInflater().inflate(MenuRes.entity_menu_reporting, menu);
        }

        // share factsheet supported
        if (KeysApplication.getInstance().isShareFactsheetEnabled()) {
            getMenuInflater().inflate(MenuRes.share_menu, menu);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        Timber.d("onOptionsItemSelected, itemId: %d", itemId);

        if (itemId == Id.submit_report) {
            // The flag is checked again on selection; the item is consumed either way.
            if (KeysApplication.getInstance().isReportingEnabled()) {
                submitReport();
            }
            return true;
        } else if (itemId == Id.share_factsheet) {
            if (KeysApplication.getInstance().isShareFactsheetEnabled()) {
                Timber.d("doShareFactsheet...");
                // Shares the entity of the selected page through an implicit intent whose action
                // name comes from configuration.
                final int entityId = getEntityId();
                if (entityId == -1) {
                    Timber.w("unable to determine entityId");
                } else {
                    final String action = ResourceConfig.getString(StringResources.share_factsheet_action_name);
                    final Intent intent = new Intent();
                    intent.setAction(action);
                    intent.putExtra("_item_id", entityId);
                    intent.putExtra("_item_type", (byte) 3);
                    startActivity(intent);
                }
            }
            return true;
        } else if (itemId == android.R.id.home) {
            // Up finishes the activity rather than navigating to a parent screen.
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        // take currentFragment and ensure FAB visibility updated accordingly...
        final boolean visible = pagerAdapter.currentFragment instanceof ComponentProvider
                && ((ComponentProvider<ScrollState>) pagerAdapter.currentFragment).getComponent()
                .getScrollY() > scrollThreshold;
        // Visible only when the current page exposes a scroll state scrolled past scrollThreshold;
        // before any page is primary, currentFragment is null and the FAB is hidden.
        AppUtils.setVisible(mFab, visible);

        if (AppUtils.isAnalyticsEnabled()) {
            // Reports the page shown now, or "unknown" when there are no ids, as a screen name of
            // the form /entity/slug.
            final int entityId = AppUtils.isNotEmpty(entityIds) ? entityIds.get(viewPager.getCurrentItem()) : -1;
            String name = String.format("/entity/%s",
                    EntityHelper.toSlug(entityId != -1
                            ? EntityHelper.getEntityName(entityId)
                            : "unknown"));
            KeysApplication.getInstance().getFirebaseAnalytics().setCurrentScreen(this, name, null);
        }
    }

    @Override
    public void onViewClicked(View view) {
        Timber.d("onViewClicked...");

        // Dispatches by the clicked view's id: why-discarded buttons, the hint's dismiss button
        // and the FAB all arrive here.
        if (view.getId() == Id.button_why_discarded) {
            final Bundle args = new Bundle();
            // The entity id is read from a tag on the clicked view and handed to the bottom sheet.
            args.putInt("_item_id", AppUtils.getTagInteger(view, Id.item_id));
            final WhyDiscardedFragment fragment = new WhyDiscardedFragment();
            fragment.setArguments(args);
            fragment.show(getSupportFragmentManager(), "bottom_sheet");
        } else if (view.getId() == Id.button_right) {
            final int dismissCount = AppPreferences.getSharedSettings().getPreferences().getInt("pager_hint_dismiss_count", 0);
            final SharedPreferences.Editor editor = AppPreferences.getSharedSettings().getPreferences().edit();
            editor.putInt("pager_hint_dismiss_count", dismissCount + 1);
            // Each dismissal raises the count that onCreate compares with the threshold, so the
            // hint stops showing on later launches once the count passes it; commit writes
            // synchronously.
            editor.commit();

            cardView.setVisibility(View.GONE);
        } else if (view.getId() == Id.fab) {
            // Only pages that implement ScrollToTopListener react; for other pages the click does
            // nothing.
            if (pagerAdapter.currentFragment != null
                    && pagerAdapter.currentFragment instanceof ScrollToTopListener) {
                ((ScrollToTopListener) pagerAdapter.currentFragment).scrollToTop();
            }
        }
    }

    @Override
    public boolean handleUrl(WebView view, String url) {
        Timber.d("shouldInterceptUrlLoading: %s", url);

        if (AppUtils.isAssetUrl(url)) {
            // Drops the first 22 characters of the asset URL to get the content path.
            final String contentPath = url.substring(22);
            // A path under the fact sheet prefix that maps to a known entity opens that entity in
            // its own EntityActivity and returns here.
            if (contentPath.startsWith(contentPathPrefix)) {
                final int entityId = EntityHelper.findEntityIdByFactSheetPath(contentPath.
                        substring(contentPathPrefix.length()));
                if (entityId != -1) {
                    Timber.d("openEntity, entityId: %d", entityId);
                    final Intent intent = new Intent(this, EntityActivity.class);
                    intent.putExtra("_item_id", entityId);
                    startActivity(intent);

                    if (AppUtils.isAnalyticsEnabled()) {
                        final Bundle bundle = new Bundle();
                        bundle.putInt("item_id", entityId);
                        // The name is looked up only for positive ids; otherwise only the id is
                        // logged.
                        if (entityId > 0) {
                            bundle.putString("item_name", EntityHelper.getEntityName(entityId));
                        }
                        KeysApplication.getInstance().getFirebaseAnalytics().logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
                    }
                    return true;
                }
            }

            // Any other asset path opens as static content with back navigation and an empty
            // title, if the asset exists.
            if (AppUtils.isAssetPathValid(contentPath)) {
                Intent intent = new Intent(this, IntroContentActivity.class);
                intent.putExtra("_content_path", contentPath);
                intent.putExtra("_back_navigation", true);
                intent.putExtra("_title", "");
                startActivity(intent);
            } else {
                Timber.w("invalid contentPath or does not exist: " + contentPath);
            }

            // Every asset URL is consumed, even an invalid one, so the web view never loads it
            // itself; other URLs return false and load normally.
            return true; // intercept
        }

        return false;
    }

    /**
     * Starts the reporting screen for the current entity through an implicit intent with the
     * configured action and the same extras as factsheet sharing; only logs when no entity is
     * selected.
     */
    public final void submitReport() {
        Timber.d("doSubmitReport...");
        final int entityId = getEntityId();
        if (entityId == -1) {
            Timber.w("unable to determine entityId");
        } else {
            final String action = ResourceConfig.getReportingActionName();
            final Intent intent = new Intent();
            intent.setAction(action);
            intent.putExtra("_item_id", entityId);
            intent.putExtra("_item_type", (byte) 3);
            startActivity(intent);
        }
    }

    /**
     * Returns the id at currentPosition, or -1 when the position lies outside entityIds, for
     * example when the list is empty.
     */
    public final int getEntityId() {
        return currentPosition >= 0 && currentPosition < entityIds.size()
                ? entityIds.get(currentPosition) : -1;
    }

    @Override
    public void onScrolled(int scrollX, int scrollY) {
        // Compares the scrolling page's position against the same threshold as onResume and
        // updateFabVisibility, using the same strictly-greater rule.
        final boolean visible = scrollY > scrollThreshold;
        AppUtils.setVisible(mFab, visible);
    }

    /**
     * Creates one fragment per entity id on demand and records the pager's primary page in
     * currentFragment.
     */
    public class PagerAdapter extends FragmentStatePagerAdapter {

        /**
         * The page the pager treats as primary; null until the first setPrimaryItem call.
         */
        public Fragment currentFragment;

        public PagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            // Zero pages when there are no ids, so the pager stays empty.
            return entityIds != null ? entityIds.size() : 0;
        }

        @Override
        public Fragment getItem(int position) {
            // As EntityActivity: the fact sheet in a web view when enabled and present, else the
            // entity fragment, which gets the search query.
            final int entityId = entityIds.get(position);
            String contentPath = null;
            try {
                // A database error is logged and leaves contentPath null, so the page falls back
                // to EntityFragment.
                final Entity entity = getDatabaseHelper().getEntityDao().getEntity(entityId);
                if (entity != null && entity.getHasFactSheet()) {
                    contentPath = AppUtils.getTextUrlPath(entity.getFactSheetPath());
                }
            } catch (SQLException e) {
                Timber.e(e, "Exception: %s", e.getMessage());
            }
            if (ResourceConfig.getBoolean(FeatureIds.entity_webview) && app.input.util.AppUtils.hasText(contentPath)) {
                return WebViewFragment.newInstance(contentPath);
            }
            final EntityFragment fragment = EntityFragment.newInstance(entityId);
            if (getIntent().hasExtra("_search_query")) {
                // Adds the query to the arguments newInstance created, before the fragment is
                // attached.
                fragment.getArguments().putString("_search_query", getIntent().getStringExtra("_search_query"));
            }
            return fragment;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            Timber.d("setPrimaryItem: %d", position);

            // The pager calls this repeatedly for the same page; the reference check refreshes the
            // FAB only when the primary page changes.
            if (currentFragment != object && object instanceof Fragment) {
                currentFragment = ((Fragment) object);
                updateFabVisibility(EntityPagerActivity.this, currentFragment);
            }

            super.setPrimaryItem(container, position, object);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            Timber.d("destroyItem: %d", position);
            super.destroyItem(container, position, object);
        }

        /**
         * Prevent the parceled fragment states from being saved.
         */
        @Override
        public Parcelable saveState() {
            // Only the per-page states entry is cleared; the rest of the bundle written by the
            // base class is kept.
            final Parcelable state = super.saveState();
            if (state instanceof Bundle) {
                ((Bundle) state).putParcelableArray("states", null);
            }

            return state;
        }
    }

    /**
     * Sets the FAB from the page's scroll position when the page is a visible ComponentProvider;
     * otherwise the FAB keeps its current state.
     */
    public static void updateFabVisibility(EntityPagerActivity activity, Fragment fragment) {
        final boolean visible = fragment instanceof ComponentProvider
                && fragment.isVisible();
        if (visible) {
            final boolean show = ((ComponentProvider<ScrollState>) fragment).getComponent()
                    .getScrollY() > activity.scrollThreshold;
            AppUtils.setVisible(activity.mFab, show);
        }
    }

    /**
     * Keeps currentPosition, the action bar title and the analytics screen name in step with the
     * selected page.
     */
    public class PageChangeListener extends ViewPager.SimpleOnPageChangeListener {

        @Override
        public void onPageSelected(int position) {
            Timber.d("onPageSelected: %d", position);
            currentPosition = position;

            // position is a valid index because the pager selects only pages below getCount.
            final int entityId = entityIds.get(position);
            // With entity names as titles, the page's label is shown, or the fallback title when
            // the label is empty; otherwise the title set in onCreate stays.
            if (ResourceConfig.isEntityNameAsTitle()) {
                final String label = EntityHelper.getEntityLabel(entityId);
                if (app.input.util.AppUtils.hasText(label)) {
                    getSupportActionBar().setTitle(label);
                } else {
                    getSupportActionBar().setTitle(title);
                }
            }

            if (AppUtils.isAnalyticsEnabled()) {
                String name = String.format("/entity/%s", EntityHelper.toSlug(EntityHelper.getEntityName(entityId)));
                KeysApplication.getInstance().getFirebaseAnalytics().setCurrentScreen(EntityPagerActivity.this, name, null);
            }
        }
    }
}
