/*
 * Runs the main key screen. It shows a three-page pager (selections, available features, remaining
 * entities) kept in step with a bottom navigation bar, a navigation drawer of page and action
 * entries, and the toolbar title. Taps from the toolbar, drawer, back button and dialogs go to a
 * few controller methods (restart, find best, exit, history), which show dialogs or start
 * background tasks. Results come back through onDialogResult, onActivityResult, task callbacks and
 * EventBus events, which the activity receives only while resumed. The cached find-best ranking,
 * its cursor and in-progress flag, and the needsRestart flag are shared by all these paths.
 */
package com.belbeza.lucid.mobile.app.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import androidx.core.view.GravityCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import app.util.AppUtils;
import static app.input.util.AppUtils.hasText;
import static app.input.util.AppUtils.isBlank;
import timber.log.Timber;

import app.resources.Id;
import app.resources.KeysApplication;
import com.google.firebase.analytics.FirebaseAnalytics;
import app.resources.Layout;
import app.resources.StringResources;
import app.resources.ResourceConfig;
import app.resources.FeatureIds;
import app.resources.AppResourceIds;

import app.content.EntityHelper;
import app.keyselect.event.Event;
import app.keyselect.event.EventBus;
import app.keyselect.event.EventListener;
import app.keyselect.model.Key;
import app.ui.listeners.BackPressHandler;
import app.ui.listener.DialogResultListener;
import app.keys.mobile.core.ui.common.VisibilityListener;
import app.keys.mobile.base.logic.support.AppPreferences;
import app.snackbar.SnackbarHelper;
import app.task.FindBestTask;
import app.task.RestartKeyTask;
import app.tasks.AboutTask;
import app.tasks.DifferencesTask;
import app.tasks.DownloadsTask;
import app.tasks.GlossaryTask;
import app.tasks.HowtoTask;
import app.tasks.SettingsTask;
import app.tasks.SubsetsTask;
import app.tasks.TermsTask;
import app.ui.UpdateUiRunnable;
import app.ui.SetPageRunnable;
import shared.keys.app.core.ui.common.StatusMessage;
import app.ui.base.BaseActivity;
import app.ui.dialog.ConfirmDialogFragment;
import app.ui.dialog.ErrorDialogFragment;
import app.ui.dialog.PromptDialogFragment;
import app.ui.dialog.WarningDialogFragment;
import app.ui.drawer.ActionItem;
import app.ui.drawer.DividerItem;
import app.ui.drawer.DrawerAdapter;
import app.ui.drawer.DrawerItem;
import app.ui.drawer.HeaderItem;
import app.ui.drawer.TwoLineItem;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.belbeza.lucid.mobile.app.ui.widget.LockableViewPager;
import com.belbeza.lucid.mobile.app.views.entities.discarded.DiscardedActivity;
import com.belbeza.lucid.mobile.app.views.entities.remaining.RemainingFragment;
import com.belbeza.lucid.mobile.app.views.features.available.AvailableFragment;
import com.belbeza.lucid.mobile.app.views.features.selections.SelectionsFragment;
import com.belbeza.lucid.mobile.core.model.Feature;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity implements EventListener, DialogResultListener {

	private final String logTag = MainActivity.class.getSimpleName();

	private View snackbarLayout;

	private DrawerLayout drawerLayout;
	private ListView drawerList;
	/**
	 * Holds the status header, the page entries and the action entries built in onCreate; onResume
	 * calls notifyDataSetChanged so the page entries re-read their computed titles and counts.
	 */
	public DrawerAdapter drawerAdapter;
	private ActionBarDrawerToggle drawerToggle;

	private BottomNavigationView bottomNavigation;
	/**
	 * Pager indexes are 0 = selections, 1 = available features, 2 = remaining entities; the bottom
	 * navigation items, getPageTitle, onBackPressed and the weak references all use this order.
	 */
	public LockableViewPager viewPager;
	private MainPagerAdapter pagerAdapter;
	/**
	 * Set by MainPagerAdapter.instantiateItem and weak, so the activity does not keep alive a
	 * fragment the fragment manager has dropped; get() can return null once the fragment is
	 * collected.
	 */
	private WeakReference<SelectionsFragment> selectionsRef;
	private WeakReference<AvailableFragment> availableRef;
	private WeakReference<RemainingFragment> remainingRef;
	
	/**
	 * True while a FindBestTask is running; doFindBest and doRestart return early while it is set,
	 * and the task callback or resetBest clears it.
	 */
	private boolean findingBest;
	/**
	 * Ranking returned by FindBestTask, kept between requests so repeated find-best calls step
	 * through it without rerunning the task; null means it must be computed again.
	 */
	private List<Integer> bestFeatureIds;
	/**
	 * Index of the feature last shown from bestFeatureIds; -1 before the first, so the increment
	 * in nextBest lands on 0.
	 */
	private int bestPosition;

	/**
	 * Pager index that the back button returns to and that restartKey shows; starts at 1
	 * (available features) unless ResourceConfig.defaultView overrides it.
	 */
	private int defaultPage = 1;

	/**
	 * Optional title overrides keyed by pager index; getPageTitle uses a non-empty entry instead
	 * of the computed count title.
	 */
	public SparseArray<String> pageTitles;
	private CharSequence title;

	/**
	 * Set by the _result_needs_restart start extra or by an OK result for request 2003; onResume
	 * then restarts the key, and the restart callback clears it.
	 */
	private boolean needsRestart;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(Layout.activity_main);

		snackbarLayout = findViewById(Id.snackbarLayout);

		// Created before the pager is wired, so getPageTitle has a map to read when a page-change
		// callback fires.
		pageTitles = new SparseArray<>();

		drawerLayout = findViewById(Id.drawer_layout);
		// Load the drawer shadow drawable.
		drawerLayout.setDrawerShadow(AppResourceIds.drawer_shadow, GravityCompat.START);

		bottomNavigation = findViewById(Id.bottom_navigation);
		// Maps each bottom navigation item to its pager index; the pager's PageChangeListener then
		// sets the title and the checked item, so this listener only moves the pager.
		bottomNavigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {

			@Override
			public boolean onNavigationItemSelected(MenuItem item) {
				String pageName = item.getTitle().toString();
				Log.d(logTag, "onNavigationItemSelected, pageName: " + pageName);

				int viewIndex;

				int itemId = item.getItemId();
				if (itemId == Id.action_selections) {
					viewIndex = 0;
				}
				else if (itemId == Id.action_features) {
					viewIndex = 1;
				}
				else if (itemId == Id.action_entities) {
					viewIndex = 2;
				}
				else {
					// Returning false leaves an unknown item unselected.
					return false;
				}

				if (viewIndex != getCurrentPage()) {
					viewPager.setCurrentItem(viewIndex);
				}

				return true;
			}
		});

		viewPager = findViewById(Id.view_pager);
		// With three pages, a limit of 2 keeps every page's fragment attached. This keeps the weak
		// references set in MainPagerAdapter.instantiateItem pointing at live fragments.
		viewPager.setOffscreenPageLimit(2);
		// Swiping is locked when the main_pager flag is off, so pages then change only through the
		// bottom bar, the drawer or code.
		viewPager.setSwipeLocked(!ResourceConfig.getBoolean(FeatureIds.main_pager));

		pagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		viewPager.addOnPageChangeListener(new PageChangeListener());

		drawerAdapter = new DrawerAdapter(this);

		// Drawer order is a status header, page entries keyed 0 to 3, a divider, then actions,
		// each added only when its app flag allows it and, for most, when the current key allows
		// it too.
		drawerAdapter.add(new StatusDrawerItem(getString(StringResources.menu_status)));

		// Page keys use drawer numbering (0 available, 1 selected, 2 remaining, 3 discarded),
		// which toPageIndex maps to pager indexes; the null title and subtitle are passed because
		// PageDrawerItem computes both on each call.
		drawerAdapter.add(new PageDrawerItem(0, null, null));
		drawerAdapter.add(new PageDrawerItem(1, null, null));
		drawerAdapter.add(new PageDrawerItem(2, null, null));

		drawerAdapter.add(new PageDrawerItem(3, null, null));

		drawerAdapter.add(new DividerItem());

		if (ResourceConfig.getBoolean(FeatureIds.enable_home))
			drawerAdapter.add(new ActionItem("home", AppResourceIds.ic_home_black_24dp, StringResources.home));
		// The name strings given to these actions are the ones DrawerItemClickListener compares
		// case-insensitively against ActionItem.label, so a new action needs a matching branch
		// there.
		drawerAdapter.add(new ActionItem("restart", AppResourceIds.ic_refresh_black_24dp, StringResources.restart));

		// getCurrentKey() is read while the drawer is built, so the per-key entries reflect the
		// key current when the activity was created.
		if (ResourceConfig.getBoolean(FeatureIds.enable_best) && KeysApplication.getInstance().getCurrentKey().bestEnabled) {
			drawerAdapter.add(new ActionItem("find_best", AppResourceIds.ic_find_best2, StringResources.find_best));
		}

		if (ResourceConfig.getBoolean(FeatureIds.enable_differences) && KeysApplication.getInstance().getCurrentKey().differencesEnabled) {
			drawerAdapter.add(new ActionItem("differences", AppResourceIds.ic_list_black_24dp, StringResources.differences));
		}

		if (ResourceConfig.isHistoryEnabled() && KeysApplication.getInstance().getCurrentKey().historyEnabled) {
			drawerAdapter.add(new ActionItem("history", AppResourceIds.ic_history_black_24dp, StringResources.history));
		}

		if (ResourceConfig.isSubsetsEnabled()) {
			drawerAdapter.add(new ActionItem("subsets", AppResourceIds.ic_filter_list_black_24dp, StringResources.subsets));
		}

		if (ResourceConfig.getBoolean(FeatureIds.enable_glossary) && KeysApplication.getInstance().getCurrentKey().glossaryEnabled) {
			drawerAdapter.add(new ActionItem("glossary", AppResourceIds.ic_glossary, StringResources.glossary));
		}

		if (ResourceConfig.getBoolean(FeatureIds.enable_howto) && KeysApplication.getInstance().getCurrentKey().howtoEnabled) {
			drawerAdapter.add(new ActionItem("howto", AppResourceIds.ic_help_outline_black_24dp, StringResources.howto));
		}

		// Reports need reporting enabled in the application and also the
		// report_list_from_nav_drawer flag.
		if (KeysApplication.getInstance().isReportingEnabled()) {
			if (ResourceConfig.getBoolean(FeatureIds.report_list_from_nav_drawer))
				drawerAdapter.add(new ActionItem("reports", AppResourceIds.ic_report_black_24dp, StringResources.reports));
		}

		if (ResourceConfig.getBoolean(FeatureIds.enable_terms) && KeysApplication.getInstance().getCurrentKey().termsEnabled)
			drawerAdapter.add(new ActionItem("terms", AppResourceIds.ic_glossary, StringResources.terms));

		if (ResourceConfig.getBoolean(FeatureIds.enable_tutorial) && KeysApplication.getInstance().getCurrentKey().tutorialEnabled)
			drawerAdapter.add(new ActionItem("tutorial", AppResourceIds.ic_help_outline_black_24dp, StringResources.tutorial));

		if (ResourceConfig.getBoolean(FeatureIds.enable_downloads))
			drawerAdapter.add(new ActionItem("downloads", AppResourceIds.ic_cloud_download_black_24dp, StringResources.downloads));

		if (ResourceConfig.getBoolean(FeatureIds.enable_settings))
			drawerAdapter.add(new ActionItem("settings", AppResourceIds.ic_settings_black_24dp, StringResources.settings));

		if (ResourceConfig.getBoolean(FeatureIds.enable_about) && KeysApplication.getInstance().getCurrentKey().aboutEnabled)
			drawerAdapter.add(new ActionItem("about", AppResourceIds.ic_info_outline_black_24dp, StringResources.about));

		drawerList = findViewById(Id.left_drawer);

		drawerList.setAdapter(drawerAdapter);
		drawerList.setOnItemClickListener(new DrawerItemClickListener());
		drawerList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		Toolbar toolbar = findViewById(Id.toolbar);
		setSupportActionBar(toolbar);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);

		// The toggle draws the drawer indicator in the toolbar and, as a drawer listener, follows
		// the drawer's open state; onPostCreate, onConfigurationChanged and onOptionsItemSelected
		// forward to it.
		drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, StringResources.drawer_open, StringResources.drawer_close);

		// Enable the drawer indicator and register the toggle as a drawer listener.
		drawerToggle.setDrawerIndicatorEnabled(true);
		drawerLayout.addDrawerListener(drawerToggle);

		// -1 means no saved page. Bundle.getInt returns 0 for a missing key, which toPageIndex
		// turns into pager 1; a saved value outside 0 to 2 maps to -1 and falls back to
		// defaultPage.
		int position = -1;
		if (savedInstanceState != null) {
			position = savedInstanceState.getInt("savedView");
			position = toPageIndex(position);
		}

		// defaultView uses drawer numbering, so for example a value of 1 makes selections (pager
		// index 0) the default page.
		int view = ResourceConfig.defaultView;
		if (view != -1)
			defaultPage = toPageIndex(view);

		viewPager.setCurrentItem((position == -1) ? defaultPage : position);

		// Each start-up extra is removed once handled, so later reads of this Intent do not act on
		// it again.
		if (getIntent().getBooleanExtra("_on_start", false)) {

			getIntent().removeExtra("_on_start");

			// Warning message.
			if (ResourceConfig.getBoolean(FeatureIds.show_warning_message)) {
				doShowWarningMessage();
			}

		}

		if (getIntent().getBooleanExtra("_init_on_start", false)) {

			getIntent().removeExtra("_init_on_start");

			// With a key id the key list is loaded and that key is set directly; without one,
			// initKey(false) sets up the default key and does not start a restart.
			int keyId = getIntent().getIntExtra("_key_id", -1);
			if (keyId != -1) {
				KeysApplication app = KeysApplication.getInstance();
				app.loadKeys();
				Key key = app.keyList.getKeyById(keyId);

				Log.d(logTag, "initKey, key: " + key + ", restart: false");
				KeysApplication.getInstance().setKey(key);
			}
			else {
				initKey(false);
			}
		}

		if (getIntent().getBooleanExtra("_welcome_on_start", false)) {

			getIntent().removeExtra("_welcome_on_start");

		}

		if (getIntent().getBooleanExtra("_result_needs_restart", false)) {

			getIntent().removeExtra("_result_needs_restart");

			needsRestart = true;
		}

		// Starts with no cached find-best ranking.
		resetBest();
	}

	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		// Brings the drawer indicator in line with the drawer's restored open or closed state.
		drawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Refresh the up indicator and resync the toggle.
		drawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// A visible snackbar is dismissed before any item is handled, so an old status message
		// does not stay over the new action.
		Snackbar snackbar = SnackbarHelper.getSnackbar();
		boolean snackbarShown = (snackbar != null) && snackbar.isShown();
		if (snackbarShown) {
			SnackbarHelper.dismiss();
		}

		// The drawer toggle handles the home button.
		if (drawerToggle.onOptionsItemSelected(item)) {
			return true;
		}

		// If it wasn't the home button, we need to actually handle the action item.
		int itemId = item.getItemId();

		Log.d(logTag, "onOptionsItemSelected, itemId: " + itemId);

		if (itemId == Id.action_restart) {
			doRestart();
			return true;
		}

		if (itemId == Id.action_find_best) {
			doFindBest();
			return true;
		}

		if (itemId == Id.action_subsets) {
			// Subsets task type is 2 on the remaining entities page (pager index 2) and 1 on the
			// others; currentPage is kept current by PageChangeListener.
			int taskType = (KeysApplication.getInstance().currentPage != 2) ? 1 : 2;
			new SubsetsTask(this, (byte) taskType).execute();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Timber.d("onActivityResult, request: %d, result: %d", requestCode, resultCode);

		// Request codes: 2001 and 2002 drop the cached find-best ranking when a feature was
		// selected or a session restored, 2003 flags a restart for onResume, and 2004 broadcasts
		// subsets_changed. Extras are read only for RESULT_OK, so data is expected to be non-null
		// whenever 2001 to 2003 return OK.
		if (requestCode == 2001) {
			if (resultCode == Activity.RESULT_OK && data.getBooleanExtra("_feature_selected", false)) {
				resetBest();
			}
		}
		else if (requestCode == 2002) {
			if (resultCode == Activity.RESULT_OK && data.getBooleanExtra("_restored_session", false)) {
				Log.d(logTag, "onRestoreSession...");
				resetBest();
			}
		}
		else if (requestCode == 2003) {
			if (resultCode == Activity.RESULT_OK && data.getBooleanExtra("_result_needs_restart", false)) {
				Timber.d("settings - needsRestart...");
				needsRestart = true;
			}
		}
		else if (requestCode == 2004 && resultCode == Activity.RESULT_OK) {
			EventBus.getDefault().post(new Event("subsets_changed"));
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// Back is handled in order: close an open drawer, let the current page consume it, return
		// to the default page, and only then offer to exit. With default page 1 on the remaining
		// page (2), the first press moves to page 1 and the next reaches confirmExit.
		if (drawerLayout.isDrawerOpen(drawerList)) {
			drawerLayout.closeDrawer(drawerList, true);
			return;
		}

		int currentItem = viewPager.getCurrentItem();

		Fragment fragment = null;
		// The weak reference gives the live fragment for the page; a cleared reference leaves
		// fragment null and the instanceof check below fails.
		switch (currentItem) {
			case 0:
				fragment = selectionsRef.get();
				break;
			case 1:
				fragment = availableRef.get();
				break;
			case 2:
				fragment = remainingRef.get();
				break;
		}

		// Let the current page handle the back press first.
		if (fragment instanceof BackPressHandler && ((BackPressHandler) fragment).onBackPressed()) {
			return;
		}

		if (currentItem != defaultPage) {
			viewPager.setCurrentItem(defaultPage, true);
			return;
		}

		confirmExit();
	}

	@Override
	public void onResume() {

		super.onResume();

		// Subscriptions are made on every resume and all dropped in onPause, so these events reach
		// the activity only while it is in the foreground.
		EventBus.getDefault().subscribe("init_key", this);
		EventBus.getDefault().subscribe("restart_key", this);

		EventBus.getDefault().subscribe("state_selected", this);
		EventBus.getDefault().subscribe("feature_selected", this);
		EventBus.getDefault().subscribe("entities_discarded", this);
		EventBus.getDefault().subscribe("entities_restored", this);

		// An uninitialized key selector shows a restart-required dialog whose request code 1005
		// makes onDialogResult call initKey(true); otherwise a pending needsRestart runs
		// restartKey, and otherwise only the current page title is refreshed.
		if (!getKeySelector().initialized) {
			Log.d(logTag, "doInitAndRestartKey...");
			if (!getKeySelector().initialized) {
				Bundle args = new Bundle();
				args.putString("_title", getString(StringResources.warning_restart_required));
				args.putString("_message", getString(StringResources.warning_restart_required_message));
				args.putString("_positive_text", getString(StringResources.button_restart));
				args.putInt("_request_code", 1005);

				ErrorDialogFragment dialog = new ErrorDialogFragment();
				dialog.setArguments(args);
				dialog.show(getSupportFragmentManager(), "dialog_warning_restart");

			}
		}
		else if (needsRestart) {

			restartKey();
		}
		else {
			updatePageTitle(getCurrentPage());
		}

		// Makes the drawer re-read its entries' titles and counts.
		drawerAdapter.notifyDataSetChanged();

		if (AppUtils.isAnalyticsEnabled()) {
			KeysApplication.getInstance().getFirebaseAnalytics().setCurrentScreen(this, "/main", null);
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		// Removes this activity from every action it subscribed to in onResume.
		EventBus.getDefault().unsubscribe(this);
	}

	// -- Controller / activity methods --

	public void doFindBest() {

		// Runs only when both the app flag and the current key allow find-best, and not while a
		// search is running. When the prompt is enabled and the user has not ticked the
		// don't-show-again box, a non-cancelable prompt with request code 1006 is shown and
		// onDialogResult starts the search; otherwise the search starts at once.
		Log.d(logTag, "doFindBest...");

		KeysApplication app = KeysApplication.getInstance();

		if (!ResourceConfig.getBoolean(FeatureIds.enable_best) || !app.getCurrentKey().bestEnabled)
			return;

		if (findingBest)
			return;

		boolean showPrompt = ResourceConfig.getBoolean(FeatureIds.show_find_best_message);
		if (showPrompt) {
			SharedPreferences prefs = AppPreferences.getInstance().getPreferences();
			boolean hidePrompt = prefs.getBoolean("hide_find_best_message", false);
			if (hidePrompt) {
				showPrompt = false;
			}
		}

		if (showPrompt) {

			Bundle args = new Bundle();
			args.putInt("_request_code", 1006);
			args.putString("_title", getString(StringResources.find_best));
			args.putString("_message", getString(StringResources.confirm_find_best_message));
			args.putString("_message_2", getString(StringResources.confirm_find_best_message_2));
			args.putString("_positive_text", getString(StringResources.button_ok));
			args.putString("_checkbox", getString(StringResources.dialog_checkbox_dont_show_again));
			args.putBoolean("_cancelable", false);

			PromptDialogFragment dialog = new PromptDialogFragment();
			dialog.setArguments(args);
			dialog.show(getSupportFragmentManager(), "_prompt_dialog");
		}
		else
			findBest();

	}

	void doHistory() {

		// Opens HistoryActivity for request 2002; onActivityResult drops the cached ranking when
		// it returns OK with a restored session.
		Log.d(logTag, "doHistory...");

		KeysApplication app = KeysApplication.getInstance();

		if (!ResourceConfig.isHistoryEnabled() || !app.getCurrentKey().historyEnabled)
			return;

		String title = getString(StringResources.history);

		Intent intent = new Intent(this, HistoryActivity.class);

		intent.putExtra("_title", title);
		startActivityForResult(intent, 2002);

		if (AppUtils.isAnalyticsEnabled()) {
			app.getFirebaseAnalytics().setCurrentScreen(this, "/history", null);
		}
	}

	public void doRestart() {

		// Ignored while find-best is running. With confirm_key_restart set, the confirm dialog's
		// request code 1002 leads to restartKey through onDialogResult; without it the restart
		// starts at once.
		Log.d(logTag, "doRestart...");

		if (findingBest)
			return;

		if (ResourceConfig.getBoolean(FeatureIds.confirm_key_restart)) {
			Bundle args = new Bundle();
			args.putString("_title", getString(StringResources.title_restart_key));
			args.putString("_message", getString(StringResources.confirm_restart_key_message));
			args.putString("_positive_text", getString(StringResources.button_yes));
			args.putString("_negative_text", getString(StringResources.button_no));
			args.putBoolean("_cancelable", false);
			args.putInt("_request_code", 1002);

			ConfirmDialogFragment dialog = new ConfirmDialogFragment();
			dialog.setArguments(args);
			dialog.show(getSupportFragmentManager(), "confirm_dialog");

		} else {
			restartKey();
		}

	}

	void doTutorial() {

		// Starts the tutorial through an implicit intent whose action comes from configuration,
		// passing the key's tutorial file, or the default file name from resources when that is
		// blank.
		KeysApplication app = KeysApplication.getInstance();

		if (!ResourceConfig.getBoolean(FeatureIds.enable_tutorial) || !app.getCurrentKey().tutorialEnabled)
			return;

		String tutorialFilename = KeysApplication.getInstance().getCurrentKey().tutorialFile;
		if (isBlank(tutorialFilename))
			tutorialFilename = getString(StringResources.tutorial_filename);

		String tutorialActionName = ResourceConfig.getString(StringResources.tutorial_action_name);

		Intent i = new Intent();
		i.setAction(tutorialActionName);
		i.putExtra("_filename", tutorialFilename);
		startActivity(i);

		if (AppUtils.isAnalyticsEnabled()) {
			Bundle params = new Bundle();
			params.putString("content_path", tutorialFilename);
			KeysApplication.getInstance().getFirebaseAnalytics().logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params);
		}

	}

	private void doShowWarningMessage() {
		Log.d(logTag, "doShowWarningMessage...");

		// The flag is checked again here, so the method does nothing when warnings are disabled;
		// onDialogResult takes no action for the dialog's request code 1004.
		final boolean showWarning = ResourceConfig.getBoolean(FeatureIds.show_warning_message);
		if (!showWarning)
			return;

		WarningDialogFragment.newInstance(1004).show(getSupportFragmentManager(), "warning_dialog");
	}

	// -- Event methods --

	@SuppressLint("DefaultLocale")
	@Override
	public void onEvent(String action, Event event) {

		Timber.d("onEvent: %s", action);

		// resetBest stays true only for init_key, state_selected and feature_selected.
		// restart_key, discard and restore events post a status message and keep the ranking, and
		// unknown actions change nothing. Every event, known or not, ends with a UI refresh.
		boolean resetBest = true;

		if ("init_key".equals(action)) {

			Log.d(logTag, "onInitKey...");
		}
		else if ("restart_key".equals(action)) {

			int remaining = getKeySelector().countMatchingEntities();
			String status = AppUtils.getFormattedStringByName("status_key_restarted_remaining", remaining);
			showStatus(status);

			resetBest = false;
		}
		else if ("state_selected".equals(action) || "feature_selected".equals(action)) {

			// Selections reset the best features below.
		}
		else if ("entities_discarded".equals(action)) {

			// event.data is cast to an Integer count. A count of 1 picks the singular message, so
			// 1 discarded entity with 12 remaining formats status_entity_discarded with (1, 12).
			int count = (Integer) event.data;
			int remaining = getKeySelector().countMatchingEntities();

			String messageKey = "status_entities_discarded";
			if (count == 1)
				messageKey = "status_entity_discarded";

			String status = AppUtils.getFormattedStringByName(messageKey, count, remaining);

			showStatus(status);

			resetBest = false;
		}
		else if ("entities_restored".equals(action)) {

			int count = (Integer) event.data;
			int remaining = getKeySelector().countMatchingEntities();

			String messageKey = "status_entities_restored";
			if (count == 1)
				messageKey = "status_entity_restored";

			String status = AppUtils.getFormattedStringByName(messageKey, count, remaining);

			showStatus(status);

			resetBest = false;
		}
		else {
			resetBest = false;
		}

		if (resetBest) {
			resetBest();
		}

		// runOnUiThread runs the refresh at once when already on the main thread and queues it
		// otherwise.
		runOnUiThread(new UpdateUiRunnable(this));
	}

	private void confirmExit() {

		// With confirm_key_exit set, a cancelable dialog with request code 1001 asks first and
		// onDialogResult does the exit; otherwise the key selector is reset and
		// super.onBackPressed finishes. Calling super skips this class's onBackPressed, which
		// would route back here.
		boolean confirmExit = ResourceConfig.getBoolean(FeatureIds.confirm_key_exit);
		if (confirmExit) {

			Bundle args = new Bundle();
			args.putString("_title", getString(StringResources.title_exit_key));
			args.putString("_message", getString(StringResources.confirm_exit_key_message));
			args.putString("_positive_text", getString(StringResources.button_yes));
			args.putString("_negative_text", getString(StringResources.button_no));
			args.putBoolean("_cancelable", true);
			args.putInt("_request_code", 1001);

			ConfirmDialogFragment dialog = new ConfirmDialogFragment();
			dialog.setArguments(args);
			dialog.show(getSupportFragmentManager(), "confirm_dialog");

		}
		else {

			getKeySelector().reset();
			super.onBackPressed();
		}

	}

	private void findBest() {

		Log.d(logTag, "findBest...");

		// A cached ranking is reused so repeated requests step to the next feature; only a null
		// list runs FindBestTask, whose callback stores the list, clears findingBest and shows the
		// first entry.
		if (bestFeatureIds == null) {

			FindBestTask task = new FindBestTask(this);
			task.listener = new FindBestTask.Callback() {
				@Override
				public void onFindBest(List<Integer> featureIds) {

					bestFeatureIds = featureIds;
					findingBest = false;
					nextBest();
				}
			};

			// Set before execute, so a second request arriving while the task runs is ignored by
			// doFindBest.
			findingBest = true;
			task.execute();
		} else {

			nextBest();
		}

	}

	private void resetBest() {
		Log.d(logTag, "resetBest...");

		// Drops the cached ranking and cursor so the next find-best is computed from the current
		// selections; the list object is emptied in place before the reference is cleared.
		if (bestFeatureIds != null) {
			bestFeatureIds.clear();
		}
		bestFeatureIds = null;
		bestPosition = -1;
		findingBest = false;
	}

	// -- ViewPager helpers --

	public int getCurrentPage() {
		return viewPager.getCurrentItem();
	}

	// Method to convert from ActionBar navigation index to ViewPager index.

	private int toPageIndex(int position) {

		// Drawer and config numbering list available features first: 0 maps to pager 1, 1 to pager
		// 0, 2 stays 2, and anything else, including the discarded key 3, gives -1.
		int pageIndex = -1;

		switch (position) {

			case 0:
				pageIndex = 1;
				break;

			case 1:
				pageIndex = 0;
				break;

			case 2:
				pageIndex = 2;
				break;
		}

		return pageIndex;
	}

	@Override
	public void setTitle(CharSequence title) {
		Timber.d("setTitle: %s", title);

		// Keeps the last title in the field as well as showing it in the action bar.
		this.title = title;
		getSupportActionBar().setTitle(title);
	}

	// -- Listener methods --

	public class DrawerItemClickListener implements ListView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			try {

				// Get adapter item.
				DrawerItem item = drawerAdapter.getItem(position);
				// View type 2 is handled as a page entry (TwoLineItem) and 4 as an action entry
				// (ActionItem); other view types only close the drawer.
				if (item.getViewType() == 2) {

					int viewIndex = -1;
					int key = ((TwoLineItem) item).key;

					// The fourth entry opens the discarded entities screen.
					if (key == 3) {
						Timber.d("doOpenDiscarded...");

						Intent intent = new Intent(MainActivity.this, DiscardedActivity.class);
						intent.putExtra("_title", getString(StringResources.discarded));
						startActivity(intent);
						return;
					}

					// Keys 0 to 2 become pager indexes; a -1 from any other key is skipped by the
					// check below.
					viewIndex = toPageIndex(key);

					if (viewIndex >= 0 && getCurrentPage() != viewIndex)
						viewPager.setCurrentItem(viewIndex);
				}
				else if (item.getViewType() == 4) {

					String actionName = ((ActionItem) item).label;
					Log.d(logTag, "drawer.onItemClick, actionName: " + actionName);

					// Home leaves the key through the same exit path as the back button, with or
					// without a confirmation dialog.
					if ("home".equalsIgnoreCase(actionName)) {
						Log.d(logTag, "doHome...");
						confirmExit();

						if (AppUtils.isAnalyticsEnabled()) {
							KeysApplication.getInstance().getFirebaseAnalytics().setCurrentScreen(MainActivity.this, "/home", null);
						}
					}
					else if ("restart".equalsIgnoreCase(actionName)) {
						doRestart();
					}
					else if ("find_best".equalsIgnoreCase(actionName)) {
						doFindBest();
					}
					else if ("downloads".equalsIgnoreCase(actionName)) {
						new DownloadsTask(MainActivity.this).execute();
					}
					else if ("history".equalsIgnoreCase(actionName)) {
						doHistory();
					}
					else if ("settings".equalsIgnoreCase(actionName)) {
						new SettingsTask(MainActivity.this).execute();
					}
					else if ("subsets".equalsIgnoreCase(actionName)) {
						// From the drawer the subsets task is built without a type, unlike the
						// toolbar path in onOptionsItemSelected.
						new SubsetsTask(MainActivity.this).execute();
					}
					else if ("reports".equalsIgnoreCase(actionName)) {
						Log.d(logTag, "doReports...");

						if (KeysApplication.getInstance().isReportingEnabled()) {
							String reportListActionName = ResourceConfig.getString(StringResources.report_list_action_name);

							Intent intent = new Intent();
							intent.setAction(reportListActionName);
							startActivity(intent);
						}
					}
					else if ("glossary".equalsIgnoreCase(actionName)) {
						new GlossaryTask(MainActivity.this).execute();
					}
					else if ("howto".equalsIgnoreCase(actionName)) {
						new HowtoTask(MainActivity.this).execute();
					}
					else if ("terms".equalsIgnoreCase(actionName)) {
						new TermsTask(MainActivity.this).execute();
					}
					else if ("tutorial".equalsIgnoreCase(actionName)) {
						doTutorial();
					}
					else if ("about".equalsIgnoreCase(actionName)) {
						new AboutTask(MainActivity.this).execute();
					}
					else if ("differences".equalsIgnoreCase(actionName)) {
						new DifferencesTask(MainActivity.this).execute();
					}

				}
			}
			finally {
				// The drawer closes on every path, including the early return for the discarded
				// screen and an exception thrown by an action.
				drawerLayout.closeDrawer(drawerList, true);
			}

		}

	}

	private class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			Timber.d("onPageSelected: %d", position);

			// currentPage holds the current pager index, and onOptionsItemSelected reads it to pick
			// the subsets task type. Menus are rebuilt only when the index actually changes.
			boolean dirty = KeysApplication.getInstance().currentPage != position;
			KeysApplication.getInstance().currentPage = position;

			Snackbar snackbar = SnackbarHelper.getSnackbar();
			boolean snackbarShown = (snackbar != null) && snackbar.isShown();
			if (snackbarShown) {
				SnackbarHelper.dismiss();
			}

			// The title is recomputed on each selection, so its count is current.
			setTitle(getPageTitle(position));

			if (dirty) {
				Timber.d("invalidating menus...");
				invalidateOptionsMenu();
			}

			// Bottom navigation items must be in pager index order, since the item at the selected
			// position is checked; this keeps the bar in step when the page changes by swipe,
			// drawer or code.
			MenuItem item = bottomNavigation.getMenu().getItem(position);
			if (!item.isChecked()) {
				item.setChecked(true);
			}

		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}

	/**
	 * Supplies the three pages in pager order; getCount, getItem and instantiateItem must agree on
	 * positions 0 to 2.
	 */
	private class MainPagerAdapter extends FragmentPagerAdapter {

		MainPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			// Three pages. This count must match the cases in getItem and instantiateItem, the bottom navigation menu
			// and toPageIndex.
			return 3;
		}

		@Override
		public Fragment getItem(int position) {

			// FragmentPagerAdapter calls getItem only when the fragment manager holds no fragment
			// for that position, so after recreation a restored fragment may be used instead of a
			// new one; any other position returns null.
			Fragment fragment = null;

			switch (position) {

				case 0:
					fragment = new SelectionsFragment();
					break;

				case 1:
					fragment = new AvailableFragment();
					break;

				case 2:
					fragment = new RemainingFragment();
					break;

			}

			return fragment;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			// The references are refreshed each time this returns an object for a position, so
			// they follow whatever fragment super.instantiateItem hands back.
			Object obj = super.instantiateItem(container, position);

			switch (position) {

				case 0:
					selectionsRef = new WeakReference<>((SelectionsFragment) obj);
					break;

				case 1:
					availableRef = new WeakReference<>((AvailableFragment) obj);
					break;

				case 2:
					remainingRef = new WeakReference<>((RemainingFragment) obj);
					break;
			}

			return obj;
		}

	}

	// DialogResultListener methods.

	@Override
	public void onDialogResult(int requestCode, int resultCode, Serializable data) {
		// Request codes: 1001 confirms exit, 1002 confirms restart, 1004 is the warning dialog and
		// needs nothing, 1005 re-initialises and restarts the key, and 1006 is the find-best
		// prompt. Only RESULT_OK acts.
		Timber.d("onDialogResult, requestCode: %d, resultCode: %d", requestCode, resultCode);

		if (requestCode == 1001) {

			if (resultCode == Activity.RESULT_OK) {

				// Same exit as confirmExit without a dialog: reset the selector, then finish
				// through super to bypass this class's back handling.
				getKeySelector().reset();
				super.onBackPressed();

			}
		}
		else if (requestCode == 1002) {

			if (resultCode == Activity.RESULT_OK)
				restartKey();
		}
		else if (requestCode == 1004) {
		}
		else if (requestCode == 1005) {

			if (resultCode == Activity.RESULT_OK)
				initKey(true);
		}
		else if (requestCode == 1006) {
			if (resultCode == Activity.RESULT_OK) {

				boolean hidePrompt = false;
				// The prompt returns its checkbox state as data; Boolean.valueOf is true only for
				// the string "true" in any case, so null or any other value keeps the prompt.
				if (data != null)
					hidePrompt = Boolean.valueOf(data.toString());

				if (hidePrompt) {
					SharedPreferences prefs = AppPreferences.getInstance().getPreferences();
					SharedPreferences.Editor editor = prefs.edit();
					editor.putBoolean("hide_find_best_message", true);
					// commit writes synchronously, so the preference is stored before the search
					// starts.
					editor.commit();
				}

				findBest();

			}
		}

	}

	private void initKey(boolean restart) {

		Log.d(logTag, "initKey, restart: " + restart);

		// restartKey runs in finally, so with restart set the key is restarted even when
		// initDefaultKey throws; the exception still propagates afterwards.
		try {
			KeysApplication.getInstance().initDefaultKey();
		}
		finally {

			if (restart)
				restartKey();
		}
	}

	private void restartKey() {
		Log.d(logTag, "restartKey...");

		// When the task calls its listener, the callback collapses the available features page,
		// moves the pager to defaultPage on the UI thread and drops the find-best ranking.
		RestartKeyTask task = new RestartKeyTask(this);
		task.listener = new VisibilityListener() {

			@Override
			public void navigate(boolean visible) {

				Log.d(logTag, "onRestartKey...");

				try {
					AvailableFragment fragment = availableRef.get();
					fragment.collapseAll();

					int currentItem = defaultPage;

					runOnUiThread(new SetPageRunnable(MainActivity.this, currentItem));

					resetBest();
				}
				finally {
					// Cleared in finally, so onResume does not restart again even if the steps
					// above throw.
					needsRestart = false;
				}
			}
		};

		task.execute();
	}

	private void nextBest() {

		Log.d(logTag, "nextBest...");

		// Moves to available features (pager 1), where the chosen feature is expanded.
		viewPager.setCurrentItem(1);

		// The cursor advances and wraps: with three ranked features it goes -1, 0, 1, 2, then back
		// to 0. With an empty list it becomes 0, the bounds check fails, featureId stays -1 and
		// the no-features dialog is shown.
		bestPosition++;
		if (bestPosition >= bestFeatureIds.size())
			bestPosition = 0;

		Log.d(logTag, "nextBest, mBestPos: " + bestPosition);

		int featureId = -1;
		if (bestPosition < bestFeatureIds.size())
			featureId = bestFeatureIds.get(bestPosition);

		Log.d(logTag, "nextBest, featureId: " + featureId);

		// Only positive ids are treated as features; anything else shows the error dialog.
		if (featureId > 0) {

			AvailableFragment fragment = availableRef.get();
			fragment.expandAndScrollToFeature(featureId);

			onNextBest(featureId);

		}
		else {

			Bundle args = new Bundle();
			args.putString("_title", getString(StringResources.find_best));
			args.putString("_message", getString(StringResources.find_best_error_no_features));
			args.putString("_positive_text", getString(StringResources.button_ok));

			ErrorDialogFragment dialog = new ErrorDialogFragment();
			dialog.setArguments(args);
			dialog.show(getSupportFragmentManager(), "_error_dialog");
		}

	}

	void onNextBest(int featureId) {

		// Posts a status message naming the chosen feature with its parent groups, and logs an
		// analytics view event when analytics are on.
		Log.d(logTag, "onNextBest, featureId: " + featureId);

		if (featureId > 0) {

			String feature = AppUtils.getResourceStringByName("feature").toLowerCase();

			// Build the feature's list name, prefixed by its parent groups.
			String featureName;
			try {
				Feature featureItem = BaseActivity.getDatabaseHelper().getFeatureDao().getFeature(featureId);
				// The feature's own list name wins. Otherwise parents are walked up to the root,
				// each prefixed with " > ", stopping at the first parent with a list name. Colour
				// in Flower in root Plant, none with list names, gives "Plant > Flower > Colour";
				// if Flower had list name "Flowers" it gives "Flowers > Colour".
				if (featureItem.hasListName()) {
					featureName = featureItem.getListName();
				}
				else if (featureItem.getGroupId() != -1) {
					StringBuilder builder = new StringBuilder();
					builder.append(featureItem.getName());
					while (featureItem.getGroupId() != -1) {
						featureItem = BaseActivity.getDatabaseHelper().getFeatureDao().getFeature(featureItem.getGroupId());
						if (featureItem.hasListName()) {
							builder.insert(0, featureItem.getListName().concat(" > "));
							break;
						}
						builder.insert(0, featureItem.getName().concat(" > "));
					}
					featureName = builder.toString();
				}
				else {
					featureName = featureItem.getName();
				}
			}
			catch (SQLException e) {
				Log.e(logTag, "exception: " + e.getMessage(), e);
				// A database error falls back to a name built from the id, such as "feature:42",
				// so the status message is still shown.
				featureName = "feature:" + featureId;
			}

			String message = AppUtils.getFormattedStringByName("find_best_result", feature, featureName);

			this.showStatus(message);

			if (AppUtils.isAnalyticsEnabled()) {

				Bundle params = new Bundle();
				params.putInt("item_id", featureId);
				if (featureId > 0)
					params.putString("item_name", EntityHelper.getFeatureName(featureId));

				KeysApplication.getInstance().getFirebaseAnalytics().logEvent(FirebaseAnalytics.Event.VIEW_ITEM, params);
			}

		}
	}

	private void showStatus(String message) {
		// The message is posted through runOnUiThread, so event handlers and task callbacks can
		// call this.
		runOnUiThread(new StatusMessage(this, true, message));
	}

	public void updatePageTitle(int pageIndex) {
		Timber.d("updatePageTitle: %d", pageIndex);

		// Only the page being shown gets its title updated; other indexes are ignored.
		if (getCurrentPage() != pageIndex)
			return;

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				setTitle(getPageTitle(pageIndex));
			}
		});
	}

	public String getPageTitle(int position) {
		Timber.d("getPageTitle: %d", position);

		// A non-empty override in pageTitles wins; otherwise the title is formatted with a count.
		// Count positions follow drawer numbering: pager 0 (selections) uses getPageCount(1), the
		// selected feature count, and pager 1 uses getPageCount(0), the root feature count. Any
		// other index gives an empty title.
		String pageTitle = pageTitles.get(position);

		if (hasText(pageTitle)) {
			Timber.i("using set title: %s", pageTitle);

			return pageTitle;
		}

		String title = "";

		switch (position) {

			case 0:
				title = getString(StringResources.title_selections_count, getPageCount(1));
				break;

			case 1:
				title = getString(StringResources.title_features_count, getPageCount(0));
				break;

			case 2:
				title = getString(StringResources.title_remaining_count, getPageCount(2));
				break;

			default:
				Timber.w("invalid page index: %d", position);

				break;

		}

		return title;
	}


	// Return the current selections, features, or entities count.

	private String getPageCount(int position) {

		// Positions use drawer numbering: 0 root features, 1 selected features, 2 matching
		// entities, 3 discarded entities. A negative count gives an empty string, and an unknown
		// position gives "0".
		int count = 0;

		switch (position) {

			case 0:
				count = getKeySelector().countRootFeatures();
				break;

			case 1:
				count = getKeySelector().selectedFeatureCount;
				break;

			case 2:
				count = getKeySelector().countMatchingEntities();
				break;

			case 3:
				count = getKeySelector().countDiscardedEntities();
				break;
		}

		String result = "";
		if (count >= 0) {
			result = String.valueOf(count);
		}

		return result;
	}

	/**
	 * Drawer header whose title is read on each call: the current key's title when
	 * display_key_title_in_status_bar is set, otherwise the status label it was built with.
	 */
	private class StatusDrawerItem extends HeaderItem {

		public StatusDrawerItem(String title) {
			super(title);
		}

		@Override
		public String getTitle() {
			boolean showTitle = ResourceConfig.getBoolean(FeatureIds.display_key_title_in_status_bar);
			if (showTitle) {
				return KeysApplication.getInstance().getCurrentKey().title;
			}

			return title;
		}
	}

	private static String getPageName(MainActivity activity, int position) {

		String key;

		// Names follow the drawer key order used by toPageIndex. Key 3 comes from resources, the
		// others via AppUtils.getResourceStringByName, and any other key gives an empty string.
		switch (position) {
			case 0:
				key = "features_available";
				break;
			case 1:
				key = "features_selected";
				break;
			case 2:
				key = "entities_remaining";
				break;
			case 3:
				return activity.getString(StringResources.entities_discarded);
			default:
				return "";
		}

		return AppUtils.getResourceStringByName(key);
	}

	private static String getPageCountText(MainActivity activity, int position) {
		return activity.getPageCount(position);
	}

	/**
	 * Drawer page entry whose title and subtitle are computed from its key on each call, so counts
	 * stay current without rebuilding the adapter; the constructor's title and subtitle are not
	 * kept.
	 */
	private class PageDrawerItem extends TwoLineItem {

		@Override
		public String getTitle() {
			return getPageName(MainActivity.this, key);
		}

		@Override
		public String getSubtitle() {
			return getPageCountText(MainActivity.this, key);
		}

		public PageDrawerItem(int key, String title, String subtitle) {
			super(key, null, null);
		}
	}

}
