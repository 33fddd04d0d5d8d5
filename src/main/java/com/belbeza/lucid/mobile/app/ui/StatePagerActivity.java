package com.belbeza.lucid.mobile.app.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import b.l.a.q;
import app.util.t;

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
import shared.keys.app.core.util.event.Event;
import shared.keys.app.core.util.event.EventBus;
import shared.keys.app.core.util.event.EventListener;
import shared.keys.app.core.util.text.AppUtils;
import shared.format.app.core.BundleUtils;

import java.sql.SQLException;
import java.util.List;

/**
 * Pages through every state of one feature, opening at the state whose ID came in the intent.
 */
public class StatePagerActivity extends BaseActivity implements EventListener {

	public final String TAG = StatePagerActivity.class.getSimpleName();
	
	public int featureId;
	public List<Integer> stateIds;
	public String title;
	
	public ViewPager pager;
	public StatePagerAdapter adapter;
	
	public View snackbarLayout;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(Layout.activity_state_pager);
	
		// -1 stands for a missing extra and is checked again before the start page is chosen.
		int stateId = getIntent().getIntExtra("_item_id", -1);
		try {
			featureId = getDatabaseHelper().getStateDao().getFeatureId(stateId);
			stateIds = getDatabaseHelper().getStateDao().getStateIdsForFeature(featureId);
		}
		catch (SQLException e) {
			// TODO: handle any errors
		}
		
		// The adapter reads stateIds each time it is asked for a count or page, so the IDs loaded
		// above are what the pager shows.
		adapter = new StatePagerAdapter(S());
		
		pager = (ViewPager) findViewById(Id.view_pager);
		pager.b(new PageChangeListener());
		pager.setAdapter(adapter);
		
		snackbarLayout = findViewById(Id.snackbarLayout);
		
		// configure toolbar
		b.b.k.a_2 toolbar = X();
		toolbar.m(true);
		toolbar.s(true);
		
		// configure title
		title = getIntent().getStringExtra("_title");
		if (AppUtils.isBlank(title)) {
			// fall back to feature name
			title = EntityHelper.getFeatureName(featureId);
		}
		toolbar.v(title);
		
		// Start on the first page unless the intent's state belongs to this feature; with IDs [7,
		// 9, 12] and stateId 9 the pager opens at page 1.
		int position = 0;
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
		
		// Pairs with the registrations in onResume, so events reach this activity only while it is
		// in the foreground.
		EventBus.getInstance().unregister(this);
	}

	@Override
	public void onResume() {
		
		super.onResume();
		
		// Registered again on every resume, because onPause removes all registrations for this
		// listener.
		EventBus.getInstance().register("entities_discarded", this);
		EventBus.getInstance().register("entities_restored", this);
		
		if (t.t()) {
			int stateId = -1;
			if (t.F0(stateIds)) {
				stateId = stateIds.get(pager.getCurrentItem());
			}
			String path = String.format("/feature/%s/state/%s", 
					EntityHelper.toSlug(EntityHelper.getFeatureName(featureId)),
					EntityHelper.toSlug(EntityHelper.getStateName(stateId)));
			KeysApplication.getInstance().getPlayerConfigSource();
			throw null;
		}
	}

	@Override
	public void onEvent(String id, Event e) {
		
		// Both branches pick the singular message key when count is 1 and the plural key
		// otherwise; e.data must hold an Integer for these event IDs, or the cast throws.
		if ("entities_discarded".equals(id)) {
			
			// create StatusMessage for entities discarded event
			int count = (Integer) e.data;
			int selectedCount = getAppComponent().getEntityCount();
			
			String resourceId = "status_entities_discarded";
			if (count == 1) {
				resourceId = "status_entity_discarded";
			}
			
			StatusMessage message = new StatusMessage(this, true, 
					t.k0(
							resourceId, 
							count, 
							selectedCount));
			// Passed through runOnUiThread so the message is shown on the UI thread, whichever
			// thread delivered the event.
			runOnUiThread(message);
		}
		else if ("entities_restored".equals(id)) {
			
			// create StatusMessage for entities restored event
			int count = (Integer) e.data;
			int selectedCount = getAppComponent().getEntityCount();
			
			String resourceId = "status_entities_restored";
			if (count == 1) {
				resourceId = "status_entity_restored";
			}
			
			StatusMessage message = new StatusMessage(this, true, 
					t.k0(
							resourceId, 
							count, 
							selectedCount));
			runOnUiThread(message);
		}
	}
	
	public class StatePagerAdapter extends q {

		public StatePagerAdapter(b.l.a.j fm) {
			super(fm);
		}

		@Override
		public int c() {
			// No pages while stateIds is null.
			if (stateIds != null) {
				return stateIds.size();
			}
			return 0;
		}

		@Override
		public Fragment j(int position) {
			i.a.a_2.d_4.a("getItem, position: %d", position);
			int stateId = stateIds.get(position);
			String contentPath = StatePagerActivity.this.getStateFactSheetContentPath(stateId);
			i.a.a_2.d_4.a("contentPath: %s", contentPath);
			// A web page is used only when the state_webview feature is on and the state has a
			// fact sheet path; otherwise the state's own fragment is used.
			if (ResourceConfig.getBoolean(FeatureIds.state_webview) && AppUtils.hasText(contentPath)) {
				return WebViewFragment.newInstance(contentPath);
			}
			else {
				return StateFragment.U0(stateId);
			}
		}
		
		@Override
		public void a(ViewGroup container, int position, Object object) {
			BundleUtils.logPosition("destroyItem, position: ", position, TAG);
			super.a(container, position, object);
		}
	}
	
	public class PageChangeListener extends ViewPager.l {

		@Override
		public void c(int position) {
			if (t.t()) {
				int stateId = -1;
				if (t.F0(stateIds)) {
					stateId = stateIds.get(position);
				}
				String path = String.format("/feature/%s/state/%s", 
						EntityHelper.toSlug(EntityHelper.getFeatureName(featureId)),
						EntityHelper.toSlug(EntityHelper.getStateName(stateId)));
				KeysApplication.getInstance().getPlayerConfigSource();
				throw null;
			}
		}
	}
	
	/**
	 * Returns null when the state has no fact sheet or the lookup throws, which sends the adapter
	 * to the native fragment.
	 */
	private String getStateFactSheetContentPath(int stateId) {
		
		String contentPath = null;
		
		try {
			
			// load entity for ID value
			State state = getDatabaseHelper().getStateDao().getState(stateId);
			if (state.getHasFactSheet()) {
				contentPath = t.n0(state.getFactSheetPath());
			}
		}
		catch (SQLException e) {
			Log.e(TAG, BundleUtils.startMessage("Exception: ").append(e.getMessage()).toString(), e);
		}
		
		return contentPath;
	}
}
