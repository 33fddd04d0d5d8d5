/*
 * Shows a swipeable pager of the states that belong to one feature, opening at the state whose id
 * came in the intent. onCreate asks the state DAO for that state's feature id and then for all
 * state ids of the feature, and the adapter builds one page per id. A page is a web view of the
 * state's fact sheet when the state_webview flag is on and a content path exists; otherwise it is
 * a StateFragment. Resuming and each page selection report a screen path to analytics. While
 * resumed, the activity listens for discard and restore events and shows a status message with the
 * count and the number of entities remaining.
 */
package com.belbeza.lucid.mobile.app.ui;

import timber.log.Timber;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.util.AppUtils;

import com.belbeza.lucid.mobile.core.model.State;

import app.resources.FeatureIds;
import app.resources.Id;
import app.resources.Layout;
import app.resources.KeysApplication;
import app.resources.ResourceConfig;
import shared.keys.app.core.ui.common.StatusMessage;
import app.content.EntityHelper;
import app.ui.base.BaseActivity;
import app.gallery.WebViewFragment;
import app.keyselect.event.Event;
import app.keyselect.event.EventBus;
import app.keyselect.event.EventListener;
import app.util.text.builder.BundleUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class StatePagerActivity extends BaseActivity implements EventListener {

	public final String TAG = StatePagerActivity.class.getSimpleName();
	
	public int featureId;
	/**
	 * Page position equals the index in this list, so the adapter, analytics and the start
	 * position all index it directly; it becomes an empty list when the lookup fails, giving a
	 * pager with no pages.
	 */
	public List<Integer> stateIds;
	public String title;
	
	public ViewPager pager;
	public StatePagerAdapter adapter;
	
	public View snackbarLayout;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(Layout.activity_state_pager);
	
		// -1 means the extra was absent, and it selects no particular page.
		int stateId = getIntent().getIntExtra("_item_id", -1);
		// A failure in either query leaves stateIds empty; featureId keeps whatever it held
		// before, which is 0 if the first query throws.
		try {
			featureId = getDatabaseHelper().getStateDao().getFeatureId(stateId);
			stateIds = getDatabaseHelper().getStateDao().getStateIdsForFeature(featureId);
		}
		catch (SQLException e) {
			Timber.e(e, "Exception: %s", e.getMessage());
			stateIds = new ArrayList<>();
		}
		
		// The adapter reads stateIds on demand, so the list must be loaded before setAdapter.
		adapter = new StatePagerAdapter(getSupportFragmentManager());
		
		pager = findViewById(Id.view_pager);
		pager.addOnPageChangeListener(new PageChangeListener());
		pager.setAdapter(adapter);
		
		snackbarLayout = findViewById(Id.snackbarLayout);
		
		// configure toolbar
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		
		// configure title
		title = getIntent().getStringExtra("_title");
		if (app.input.util.AppUtils.isBlank(title)) {
			// fall back to feature name
			title = EntityHelper.getFeatureName(featureId);
		}
		actionBar.setTitle(title);
		
		int position = 0;
		// Example: stateIds [12, 15, 20] with stateId 15 gives position 1; stateId 99 or -1 is not
		// in the list and stays at 0.
		if (stateId != -1 && stateIds.contains(stateId)) {
			position = stateIds.indexOf(stateId);
		}
		pager.setCurrentItem(position);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	public void onPause() {
		
		super.onPause();
		
		// Pairs with the registration in onResume, so events reach only the visible activity.
		EventBus.getInstance().unregister(this);
	}

	@Override
	public void onResume() {
		
		super.onResume();
		
		// Both ids route to onEvent, which branches on the id string.
		EventBus.getInstance().register("entities_discarded", this);
		EventBus.getInstance().register("entities_restored", this);
		
		if (AppUtils.isAnalyticsEnabled()) {
			int stateId = -1;
			if (AppUtils.isNotEmpty(stateIds)) {
				// The current page index maps straight to its state id; an empty list keeps -1.
				stateId = stateIds.get(pager.getCurrentItem());
			}
			String path = String.format("/feature/%s/state/%s", 
					EntityHelper.toSlug(EntityHelper.getFeatureName(featureId)),
					EntityHelper.toSlug(EntityHelper.getStateName(stateId)));
			KeysApplication.getInstance().getFirebaseAnalytics().setCurrentScreen(this, path, null);
		}
	}

	@Override
	public void onEvent(String id, Event e) {
		
		if ("entities_discarded".equals(id)) {
			
			// create StatusMessage for entities discarded event
			int count = (Integer) e.data;
			int remaining = getKeySelector().countMatchingEntities();
			
			String messageKey = "status_entities_discarded";
			// With a count of 1 the singular key is used; a count of 3 keeps the plural key. In
			// both cases the count and the remaining total fill the message.
			if (count == 1) {
				messageKey = "status_entity_discarded";
			}
			
			StatusMessage message = new StatusMessage(this, true, 
					AppUtils.getFormattedStringByName(
							messageKey, 
							count, 
							remaining));
			// StatusMessage is passed as a Runnable, so it is shown on the main thread whatever
			// thread posted the event.
			runOnUiThread(message);
		}
		else if ("entities_restored".equals(id)) {
			
			// create StatusMessage for entities restored event
			int count = (Integer) e.data;
			int remaining = getKeySelector().countMatchingEntities();
			
			String messageKey = "status_entities_restored";
			if (count == 1) {
				messageKey = "status_entity_restored";
			}
			
			StatusMessage message = new StatusMessage(this, true, 
					AppUtils.getFormattedStringByName(
							messageKey, 
							count, 
							remaining));
			runOnUiThread(message);
		}
	}
	
	public class StatePagerAdapter extends FragmentPagerAdapter {

		public StatePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			// Returns 0 while the list is still null.
			if (stateIds != null) {
				return stateIds.size();
			}
			return 0;
		}

		@Override
		public Fragment getItem(int position) {
			Timber.d("getItem, position: %d", position);
			int stateId = stateIds.get(position);
			String contentPath = StatePagerActivity.this.getStateFactSheetContentPath(stateId);
			Timber.d("contentPath: %s", contentPath);
			// Both conditions must hold; otherwise the native StateFragment is built from the id
			// alone.
			if (ResourceConfig.getBoolean(FeatureIds.state_webview) && app.input.util.AppUtils.hasText(contentPath)) {
				return WebViewFragment.newInstance(contentPath);
			}
			else {
				return StateFragment.newInstance(stateId);
			}
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			BundleUtils.logPosition("destroyItem, position: ", position, TAG);
			super.destroyItem(container, position, object);
		}
	}
	
	public class PageChangeListener extends ViewPager.SimpleOnPageChangeListener {

		@Override
		public void onPageSelected(int position) {
			// Reports the same path as onResume, but for the page just selected.
			if (AppUtils.isAnalyticsEnabled()) {
				int stateId = -1;
				if (AppUtils.isNotEmpty(stateIds)) {
					stateId = stateIds.get(position);
				}
				String path = String.format("/feature/%s/state/%s", 
						EntityHelper.toSlug(EntityHelper.getFeatureName(featureId)),
						EntityHelper.toSlug(EntityHelper.getStateName(stateId)));
				KeysApplication.getInstance().getFirebaseAnalytics().setCurrentScreen(StatePagerActivity.this, path, null);
			}
		}
	}
	
	/**
	 * Returns null when the state has no fact sheet or the query throws, and getItem checks this
	 * for text before choosing the web view.
	 */
	private String getStateFactSheetContentPath(int stateId) {
		
		String contentPath = null;
		
		try {
			
			// load the state for this ID
			State state = getDatabaseHelper().getStateDao().getState(stateId);
			if (state.getHasFactSheet()) {
				contentPath = AppUtils.getTextUrlPath(state.getFactSheetPath());
			}
		}
		catch (SQLException e) {
			Log.e(TAG, BundleUtils.startMessage("Exception: ").append(e.getMessage()).toString(), e);
		}
		
		return contentPath;
	}
}
