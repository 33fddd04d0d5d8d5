package com.belbeza.lucid.mobile.app.ui;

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

import b.l.a.s;
import app.util.t;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.belbeza.lucid.mobile.app.views.intro.IntroContentActivity;
import com.belbeza.lucid.mobile.app.views.why_discarded.BrareRioFragment;

import app.resources.FeatureIds;
import app.resources.Id;
import app.resources.IntegerRes;
import app.resources.KeysApplication;
import app.resources.Layout;
import app.resources.MenuRes;
import app.resources.ResourceConfig;
import app.resources.StringResources;
import keys.player.mobile.common.ui.callbacks.ActivityCallbacks;
import keys.player.mobile.common.ui.callbacks.FabClickHandler;
import keys.player.mobile.common.ui.callbacks.LinkInterceptor;
import keys.player.mobile.common.ui.callbacks.PageScrollable;
import app.content.EntityHelper;
import app.ui.base2.ComponentProvider;
import keys.player.mobile.common.ui.settings.AppSettings;
import app.ui.base.BaseActivity;
import keys.player.mobile.common.util.text.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Entity details paging...
 */
public class EntityPagerActivity extends BaseActivity implements
        PageScrollable, ActivityCallbacks, LinkInterceptor {

    /**
     * Bound in onCreate before any other use, because the click listener and visibility are set on
     * it right after binding.
     */
    @BindView(Id.fab)
    public FloatingActionButton mFab;

    public ViewGroup cardView, buttonToolbar;

    /**
     * Must be List of int (Integer).
     */
    public List<Integer> entityIds;
    public String title;

    public String contentPathPrefix;

    public int currentPosition;

    public ViewPager viewPager;
    public PagerAdapter pagerAdapter;
    public PageChangeListener pageChangeListener;

    /**
     * Page-index threshold: the FAB shows only when a page index is strictly greater than this
     * value.
     */
    public int fabVisibleFromPosition;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Layout.activity_entity_pager);
        ButterKnife.a(this);

        contentPathPrefix = t.n0("");

        // -1 means no starting entity was given, and paging then opens on the first page.
        final int entityId = getIntent().getIntExtra("_item_id", -1);
        entityIds = getIntent().getIntegerArrayListExtra("_item_ids");
        // With no id list in the intent, the pager works on a new ArrayList built from the app
        // component's entity ids.
        if (entityIds == null) {
            i.a.a_2.d_4.k("entityIds not specified, using remaining set");
            entityIds = new ArrayList<>(getAppComponent().getEntityIds());
        }

        fabVisibleFromPosition = t.a0(this);
        mFab.setOnClickListener(view -> onViewClicked(view));
        // Stays hidden until a page reports an index above fabVisibleFromPosition.
        mFab.setVisibility(View.GONE); // off by default

        pagerAdapter = new PagerAdapter(S());
        pageChangeListener = new PageChangeListener();

        viewPager = (findViewById(Id.view_pager));
        // registers the page change listener
        viewPager.b(pageChangeListener);
        // The listener is registered before the adapter is set, so page selections made while
        // setting up reach it.
        viewPager.setAdapter(pagerAdapter);
        // Keeps one page on each side of the current one alive, so setPrimaryItem can see
        // neighbouring fragments already built.
        viewPager.setOffscreenPageLimit(1);

        // hint
        cardView = findViewById(Id.card_view);
        if (cardView != null) {
            // The hint shows only when there is more than one page and the hint has not been
            // dismissed too often. The dismiss count may equal the threshold: with a threshold of
            // 2, the hint still shows after two dismissals and hides after the third.
            final boolean visible = (entityIds != null ? entityIds.size() : -1) > 1
                    && AppSettings.getSharedSettings().getPreferences().getInt("pager_hint_dismiss_count", 0)
                    <= t.R(IntegerRes.hint_dismiss_threshold);
            cardView.setVisibility(visible ? View.VISIBLE : View.GONE);
            if (visible) {
                final Button button = (cardView.findViewById(Id.button_right));
                button.setOnClickListener(view -> onViewClicked(view));
            }
        }

        buttonToolbar = findViewById(Id.button_toolbar);
        if (buttonToolbar != null) {
            final boolean visible = KeysApplication.getInstance().isReportingEnabled()
                    && ResourceConfig.getBoolean(FeatureIds.reporting_toolbar_enabled);
            buttonToolbar.setVisibility(visible ? View.VISIBLE : View.GONE);

            if (visible) {
                final Button button = (buttonToolbar.findViewById(Id.report_button));
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        submitReport();
                    }
                });
            }
        }

        b.b.k.a_2 actionBar = X();
        actionBar.m(true);
        actionBar.s(true);
        title = getIntent().getStringExtra("_title");
        if (StringUtils.isBlank(title)) {
            title = t.j0("title_entity");
        }
        setTitle(title);

        int startIdx = 0;
        // An id that is not in the list falls back to the first page instead of failing in
        // indexOf.
        if (entityId != -1 && entityIds.contains(entityId)) {
            startIdx = entityIds.indexOf(entityId);
        }
        viewPager.setCurrentItem(startIdx);
        // On a new pager the current item is already 0, so setCurrentItem(0) selects nothing new.
        // Calling c directly sets currentPosition and the title for the first page.
        if (startIdx == 0) { // callback not invoked
            pageChangeListener.c(startIdx);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuRes.entity_menu, menu);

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
        i.a.a_2.d_4.a("onOptionsItemSelected, itemId: %d", itemId);

        // The item is consumed even when reporting is turned off, so it never reaches the
        // superclass.
        if (itemId == Id.submit_report) {
            if (KeysApplication.getInstance().isReportingEnabled()) {
                submitReport();
            }
            return true;
        } else if (itemId == Id.share_factsheet) {
            if (KeysApplication.getInstance().isShareFactsheetEnabled()) {
                i.a.a_2.d_4.a("doShareFactsheet...");
                final int entityId = getEntityId();
                if (entityId == -1) {
                    i.a.a_2.d_4.k("unable to determine entityId");
                } else {
                    // Sends the same extras as submitReport for the current entity, only to the
                    // share action.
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
            // Up closes this screen instead of going to a parent activity.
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
                && ((ComponentProvider) pagerAdapter.currentFragment).getComponent()
                .getPageIndex() > fabVisibleFromPosition;
        t.l1(mFab, visible);

        if (t.t()) {
            final int entityId = t.F0(entityIds) ? entityIds.get(viewPager.getCurrentItem()) : -1;
            String.format("/entity/%s",
                    EntityHelper.toSlug(entityId != -1
                            ? EntityHelper.getEntityName(entityId)
                            : "unknown"));
            KeysApplication.getInstance().getPlayerConfigSource();
            // no tracker is available here, so this ends in a NullPointerException
            throw null;
        }
    }

    @Override
    public void onViewClicked(View view) {
        i.a.a_2.d_4.a("onViewClicked...");

        if (view.getId() == Id.button_why_discarded) {
            final Bundle args = new Bundle();
            args.putInt("_item_id", t.S(view, Id.item_id));
            final BrareRioFragment fragment = new BrareRioFragment();
            fragment.J0(args);
            fragment.X0(S(), "bottom_sheet");
        } else if (view.getId() == Id.button_right) {
            // Each press of the hint's right button adds one to the shared dismiss count, which
            // onCreate compares to the threshold. commit() writes it at once.
            final int dismissCount = AppSettings.getSharedSettings().getPreferences().getInt("pager_hint_dismiss_count", 0);
            final SharedPreferences.Editor editor = AppSettings.getSharedSettings().getPreferences().edit();
            editor.putInt("pager_hint_dismiss_count", dismissCount + 1);
            editor.commit();

            cardView.setVisibility(View.GONE);
        } else if (view.getId() == Id.fab) {
            if (pagerAdapter.currentFragment != null
                    && pagerAdapter.currentFragment instanceof FabClickHandler) {
                ((FabClickHandler) pagerAdapter.currentFragment).onFabClick();
            }
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        i.a.a_2.d_4.a("shouldInterceptUrlLoading: %s", url);

        if (t.y0(url)) {
            // Drops the first 22 characters, the same count FeatureActivity strips for the asset
            // URL prefix.
            final String contentPath = url.substring(22);
            // Only paths under contentPathPrefix are looked up as entity fact sheets. Any other
            // path, or one with no matching entity, is opened as plain content below.
            if (contentPath.startsWith(contentPathPrefix)) {
                final int entityId = EntityHelper.findEntityIdByFactSheetPath(contentPath.
                        substring(contentPathPrefix.length()));
                if (entityId != -1) {
                    i.a.a_2.d_4.a("openEntity, entityId: %d", entityId);
                    final Intent intent = new Intent(this, EntityActivity.class);
                    intent.putExtra("_item_id", entityId);
                    startActivity(intent);

                    if (t.t()) {
                        final Bundle bundle = new Bundle();
                        bundle.putInt("item_id", entityId);
                        if (entityId > 0) {
                            bundle.putString("item_name", EntityHelper.getEntityName(entityId));
                        }
                        KeysApplication.getInstance().getPlayerConfigSource();
                        // no tracker is available here, so this ends in a NullPointerException
                        throw null;
                    }
                    return true;
                }
            }

            if (t.x0(contentPath)) {
                Intent intent = new Intent(this, IntroContentActivity.class);
                intent.putExtra("_content_path", contentPath);
                intent.putExtra("_back_navigation", true);
                intent.putExtra("_title", "");
                startActivity(intent);
            } else {
                i.a.a_2.d_4.k("invalid contentPath or does not exist: " + contentPath);
            }

            // Every URL that passes the check is consumed, even an invalid one, so the WebView
            // never loads it itself.
            return true; // intercept
        }

        return false;
    }

    public final void submitReport() {
        i.a.a_2.d_4.a("doSubmitReport...");
        final int entityId = getEntityId();
        if (entityId == -1) {
            i.a.a_2.d_4.k("unable to determine entityId");
        } else {
            final String action = ResourceConfig.getReportingActionName();
            final Intent intent = new Intent();
            intent.setAction(action);
            intent.putExtra("_item_id", entityId);
            intent.putExtra("_item_type", (byte) 3);
            startActivity(intent);
        }
    }

    public final int getEntityId() {
        // Returns -1 when currentPosition is outside the list, and callers check for -1 before
        // building an intent.
        return currentPosition >= 0 && currentPosition < entityIds.size()
                ? entityIds.get(currentPosition) : -1;
    }

    @Override
    public void onPageScrolled(int y, int maxScrollY) {
        // Compares the value from the scrolling page against the same threshold as the page index,
        // using the same strictly-greater rule.
        final boolean visible = maxScrollY > fabVisibleFromPosition;
        t.l1(mFab, visible);
    }

    public class PagerAdapter extends s {

        public Fragment currentFragment;

        public PagerAdapter(b.l.a.j fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int c() {
            // A null list gives an empty pager instead of an exception.
            return entityIds != null ? entityIds.size() : 0;
        }

        @Override
        public void h(ViewGroup container, int position, Object object) {
            i.a.a_2.d_4.a("setPrimaryItem: %d", position);

            // setPrimaryItem is called again and again for the same page, so the FAB is only
            // recomputed when the primary fragment really changes.
            if (currentFragment != object && object instanceof Fragment) {
                currentFragment = ((Fragment) object);
                updateFabVisibility(EntityPagerActivity.this, currentFragment);
            }

            super.h(container, position, object);
        }

        @Override
        public void a(ViewGroup container, int position, Object object) {
            i.a.a_2.d_4.a("destroyItem: %d", position);
            super.a(container, position, object);
        }

        /**
         * Prevent the parceled fragment states from being saved.
         */
        @Override
        public Parcelable g() {
            // Clears the "states" array so that, after a restore, pages are rebuilt without their
            // saved fragment state.
            final Parcelable state = super.g();
            if (state instanceof Bundle) {
                ((Bundle) state).putParcelableArray("states", null);
            }

            return state;
        }
    }

    public static void updateFabVisibility(EntityPagerActivity activity, Fragment fragment) {
        // Acts only when the fragment is added and not hidden, and its view is attached and
        // visible. Otherwise the FAB is left as it is.
        final boolean visible = fragment instanceof ComponentProvider
                && fragment.g0()
                && !fragment.z
                && fragment.H != null
                && fragment.H.getWindowToken() != null
                && fragment.H.getVisibility() == View.VISIBLE;
        if (visible) {
            final boolean show = ((ComponentProvider) fragment).getComponent()
                    .getPageIndex() > activity.fabVisibleFromPosition;
            t.l1(activity.mFab, show);
        }
    }

    public class PageChangeListener extends ViewPager.l {

        @Override
        public void c(int position) {
            i.a.a_2.d_4.a("onPageSelected: %d", position);
            // Set before anything else, because getEntityId and the report and share actions read
            // it.
            currentPosition = position;

            final int entityId = entityIds.get(position);
            // When the entity has no label, the title goes back to the activity title instead of
            // keeping the last entity's name.
            if (ResourceConfig.isEntityNameAsTitle()) {
                final String label = EntityHelper.getEntityLabel(entityId);
                if (StringUtils.hasText(label)) {
                    X().v(label);
                } else {
                    X().v(title);
                }
            }

            if (t.t()) {
                String.format("/entity/%s", EntityHelper.toSlug(EntityHelper.getEntityName(entityId)));
                KeysApplication.getInstance().getPlayerConfigSource();
                // no tracker is available here, so this ends in a NullPointerException
                throw null;
            }
        }
    }
}
