/*
 * Shows one entity in a single fragment: a web view of its fact sheet when that feature is on and
 * a fact sheet path exists, otherwise the standard entity fragment. A floating button for
 * scrolling to the top appears once the content scrolls past the action bar height. That threshold
 * is checked both on scroll callbacks and on resume. Options menu actions for reporting and
 * sharing send implicit intents carrying the entity id. Asset links clicked in web content open
 * another entity or an intro content screen. Back and up navigation first give the fragment a
 * chance to consume the press.
 */
package com.belbeza.lucid.mobile.app.ui;

import timber.log.Timber;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import androidx.appcompat.app.ActionBar;

import app.util.AppUtils;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.belbeza.lucid.mobile.app.views.intro.IntroContentActivity;
import com.belbeza.lucid.mobile.app.views.why_discarded.WhyDiscardedFragment;
import com.belbeza.lucid.mobile.core.model.Entity;

import app.resources.FeatureIds;
import app.resources.Id;
import app.resources.KeysApplication;
import com.google.firebase.analytics.FirebaseAnalytics;
import app.resources.Layout;
import app.resources.MenuRes;
import app.resources.ResourceConfig;
import app.resources.StringResources;
import app.ui.listeners.ActivityCallbacks;
import app.ui.listeners.BackPressHandler;
import app.ui.listeners.LinkInterceptor;
import app.ui.listeners.PageScrollable;
import app.ui.listeners.ScrollToTopListener;
import app.ui.state.ScrollState;
import app.ui.base2.ComponentProvider;
import app.content.EntityHelper;
import app.ui.base.BaseActivity;
import app.gallery.WebViewFragment;

import java.sql.SQLException;

public class EntityActivity extends BaseActivity implements ActivityCallbacks, PageScrollable, LinkInterceptor
{
	public int itemId;
	public String title;
	public boolean fragmentBackEnabled = true;
	public String assetBasePath;
	@BindView(Id.fab) public FloatingActionButton mFab;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(Layout.activity_entity_new);

		//bind the fab
		ButterKnife.bind(this);

		// Base path for text assets, which handleUrl strips from asset links to recognise fact
		// sheet paths.
		assetBasePath = AppUtils.getTextUrlPath("");
		// Defaults to -1 when the intent carries no "_item_id".
		itemId = getIntent().getIntExtra("_item_id", -1);

		//load the fragment
		if (savedInstanceState == null)
		{
			String fragmentContentPath = null;
			try {
				Entity entity = getDatabaseHelper().getEntityDao().getEntity(itemId);
				if (entity.getHasFactSheet())
					fragmentContentPath = AppUtils.getTextUrlPath(entity.getFactSheetPath());
			} catch (SQLException exception) {
				Timber.e(exception, "Exception: %s", exception.getMessage());
			}

			// Show "standard" entity fragment if webview not enabled or the fact sheet is missing
			Fragment fragment;
			// Falls back to EntityFragment when the web view flag is off or no fact sheet path was
			// found, including when the lookup threw. A search query extra is forwarded through
			// the arguments that newInstance set up.
			if (ResourceConfig.getBoolean(FeatureIds.entity_webview) && app.input.util.AppUtils.hasText(fragmentContentPath)) {
				fragment = WebViewFragment.newInstance(fragmentContentPath);
			}
			else {
				fragment = EntityFragment.newInstance(itemId);
				if (getIntent().hasExtra("_search_query")) {
					String searchQuery = getIntent().getStringExtra("_search_query");
					fragment.getArguments().putString("_search_query", searchQuery);
				}
			}

			getSupportFragmentManager().beginTransaction().add(Id.fragment_container, fragment).commit();
		}

		// The button becomes visible once vertical scroll exceeds one action bar height.
		scrollThreshold = AppUtils.getActionBarHeight(this);

		mFab.setOnClickListener(view -> onViewClicked(view));
		mFab.setVisibility(View.GONE);

		// turn on function of the toolbar back button
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);

		// Without a "_title" extra, the title is either the entity's label or the string resource
		// named "title_entity", depending on configuration.
		title = getIntent().getExtras().getString("_title");
		if (app.input.util.AppUtils.isBlank(title)) {
			title = ResourceConfig.isEntityNameAsTitle() ? EntityHelper.getEntityLabel(itemId)
					   : AppUtils.getResourceStringByName("title_entity");
		}
		actionBar.setTitle(title);
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// show the fab when the fragment is scrolled past the threshold
		Fragment fragment = getSupportFragmentManager().findFragmentById(Id.fragment_container);
		boolean showFab;
		if (fragment instanceof ComponentProvider)
		{
			// Reads the fragment's current scroll so the button's visibility is correct again
			// after returning to the screen.
			showFab = ((ComponentProvider<ScrollState>) fragment).getComponent().getScrollY().intValue() > scrollThreshold;
		}
		else
			showFab = false;

		AppUtils.setVisible(mFab, showFab);

		if (AppUtils.isAnalyticsEnabled())
		{
			String entityName = EntityHelper.getEntityName(itemId);
			// The analytics screen name has the form "/entity/" followed by the slug of the
			// entity's name.
			String path = String.format("/entity/%s", EntityHelper.toSlug(entityName));

			KeysApplication.getInstance().getFirebaseAnalytics().setCurrentScreen(this, path, null);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		//inflate and report menu resources
		menu.clear();
		getMenuInflater().inflate(MenuRes.entity_menu, menu);

		if (KeysApplication.getInstance().isReportingEnabled() && ResourceConfig.getBoolean(FeatureIds.reporting_menu_enabled)) {
			getMenuInflater().inflate(MenuRes.entity_menu_reporting, menu);
		}

		if (KeysApplication.getInstance().isShareFactsheetEnabled()) {
			getMenuInflater().inflate(MenuRes.share_menu, menu);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// This local shadows the itemId field, so the entity id is passed below as this.itemId.
		int itemId = item.getItemId();
		Timber.d("onOptionsItemSelected, itemId: %d", itemId);

		//handle report menu item clicked
		if (itemId == Id.submit_report)
		{
			if (KeysApplication.getInstance().isReportingEnabled())
			{
				Timber.d("doSubmitReport...");
				String action = ResourceConfig.getReportingActionName();
				Intent intent = new Intent();
				intent.setAction(action);
				intent.putExtra("_item_id", this.itemId);
				intent.putExtra("_item_type", (byte)3);
				startActivity(intent);
			}
			// The item is consumed even when reporting is disabled, so nothing further handles it.
			return true;
		}

		// handle the share menu item clicked
		if (itemId == Id.share_factsheet)
		{
			if (KeysApplication.getInstance().isShareFactsheetEnabled())
			{
				Timber.d("doShareFactsheet...");
				String action = ResourceConfig.getString(StringResources.share_factsheet_action_name);
				Intent intent = new Intent();
				intent.setAction(action);
				intent.putExtra("_item_id", this.itemId);
				intent.putExtra("_item_type", (byte)3);
				startActivity(intent);
			}
			return true;
		}

		switch (item.getItemId())
		{
			case android.R.id.home:
				// The up button is offered to the fragment first and finishes the activity only if
				// the fragment does not consume it.
				if (isFragmentHandlingBack())
					return true;

				finish();
				return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onViewClicked(View view)
	{
		Timber.d("onViewClicked...");
		if (view.getId() == Id.button_why_discarded)
		{
			Bundle args = new Bundle();
			// The why-discarded button carries its entity id as a view tag under Id.item_id, and
			// that id is passed to the bottom sheet.
			args.putInt("_item_id", AppUtils.getTagInteger(view, Id.item_id));
			WhyDiscardedFragment bottomSheetDialogFragment = new WhyDiscardedFragment();
			bottomSheetDialogFragment.setArguments(args);
			bottomSheetDialogFragment.show(getSupportFragmentManager(), "bottom_sheet");
		}
		else if (view.getId() == Id.fab)
		{
			Fragment fragment = getSupportFragmentManager().findFragmentById(Id.fragment_container);
			if (fragment instanceof ScrollToTopListener)
			{
				((ScrollToTopListener) fragment).scrollToTop();
			}
		}
	}

	@Override
	public boolean handleUrl(WebView view, String url)
	{
		Timber.d("shouldInterceptUrlLoading: %s", url);

		String filePrefix = "file:///android_asset/";
		// Every URL under the asset prefix is consumed and returns true, even when its path is
		// invalid. Other URLs return false so the web view loads them normally. For example, a
		// link whose asset path is the base path followed by a fact sheet name is looked up by
		// that name alone.
		if (url.startsWith(filePrefix))
		{
			String assetPath = url.substring(filePrefix.length());
			if (assetPath.startsWith(assetBasePath))
			{
				int entityId = EntityHelper.findEntityIdByFactSheetPath(assetPath.substring(assetBasePath.length()));
				if (entityId != -1)
				{
					Timber.d("openEntity, entityId: %d", entityId);

					Intent intent = new Intent(this, EntityActivity.class);
					intent.putExtra("_item_id", entityId);
					startActivity(intent);

					if (AppUtils.isAnalyticsEnabled())
					{
						Bundle params = new Bundle();
						params.putInt("item_id", entityId);
						// The item name is logged only for ids above zero.
						if (entityId > 0)
						{
							String entityName = EntityHelper.getEntityName(entityId);
							params.putString("item_name", entityName);
						}
						KeysApplication.getInstance().getFirebaseAnalytics().logEvent(FirebaseAnalytics.Event.VIEW_ITEM, params);
					}
					return true;
				}
			}

			if (AppUtils.isAssetPathValid(assetPath))
			{
				Intent intent = new Intent(this, IntroContentActivity.class);
				intent.putExtra("_content_path", assetPath);
				intent.putExtra("_back_navigation", true);
				intent.putExtra("_title", "");
				startActivity(intent);
			}
			else
			{
				Timber.w("invalid contentPath or does not exist: %s", assetPath);
			}

			return true;
		}

		return false;
	}

	/**
	 * Returns true only when back handling is enabled for fragments and the current fragment both
	 * implements BackPressHandler and reports that it consumed the press.
	 */
	public final boolean isFragmentHandlingBack() {
		if (fragmentBackEnabled) {
			Fragment fragment = getSupportFragmentManager().findFragmentById(Id.fragment_container);
			if ((fragment instanceof BackPressHandler) && ((BackPressHandler)fragment).onBackPressed()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void onBackPressed()
	{
		if (isFragmentHandlingBack())
			return;

		super.onBackPressed();
	}

	public int scrollThreshold;

	@Override
	public void onScrolled(int scrollX, int scrollY)
	{
		// Called as content scrolls, this keeps the button's visibility matched to the same
		// threshold that onResume uses.
		AppUtils.setVisible(mFab, scrollY > scrollThreshold);
	}
}
