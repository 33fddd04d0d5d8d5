/*
 * Hosts one WebViewFragment that shows the content path named in the intent, with a toolbar title
 * taken from the intent or from the loaded page. The fragment calls back through PageLoadListener
 * when loads start and finish, and through LinkInterceptor when links are clicked. A finished load
 * records lastPath, which is saved across recreation. lastPath then decides whether back and up
 * presses go to the fragment's own history or close the activity. URLs with the "action:" scheme
 * go to a shared action handler.
 */
package com.belbeza.lucid.mobile.app.views.content;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;
import timber.log.Timber;

import app.resources.Id;
import app.resources.Layout;
import app.resources.KeysApplication;
import app.gallery.WebViewFragment;
import app.ui.listeners.PageLoadListener;
import app.ui.listeners.LinkInterceptor;
import app.ui.listeners.BackPressHandler;
import app.ui.base.BaseActivity;
import app.input.util.AppUtils;
import app.util.text.builder.BundleUtils;

public class ContentActivity extends BaseActivity implements PageLoadListener, LinkInterceptor {

	/**
	 * Filled by ButterKnife.bind through ContentActivity_ViewBinding; it is null before binding
	 * and after unbind.
	 */
	@BindView(Id.toolbar)
	public Toolbar mToolbar;

	public String contentPath;
	public String title;
	/**
	 * Asset path of the last finished page; it stays null until a load finishes, and while it is
	 * null, back and up always close the activity.
	 */
	public String lastPath;
	/**
	 * Set on the first finished load and never cleared here; onResume reloads only once it is
	 * true.
	 */
	public boolean pageFinished;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(Layout.activity_content);
	
		// Must follow setContentView so the toolbar can be found, and precede setSupportActionBar,
		// which needs mToolbar.
		ButterKnife.bind(this);

		// extract path and title values from intent and cache for further use
		contentPath = getIntent().getStringExtra("_content_path");
		app.util.AppUtils.getAssetUrl(app.util.AppUtils.getTextUrlPath(""));

		title = getIntent().getStringExtra("_title");
		
		setSupportActionBar(mToolbar);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
		}

		// A blank intent title becomes an empty string, which the setTitle override keeps off the
		// toolbar.
		setTitle(AppUtils.hasNonBlankText(title) ? title : "");
		
		// On recreation the fragment manager restores the existing fragment, so adding it again
		// would stack a second copy.
		if (savedInstanceState == null) {
			
			// add WebViewFragment to the container
			WebViewFragment fragment = WebViewFragment.newInstance(contentPath);
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.add(Id.fragment_container, fragment);
			ft.commit();
		}
		else {
			lastPath = savedInstanceState.getString("_last_path");
		}
	}
	
	@Override
	public void onBackPressed() {
		// Passes false, so the fragment gets the press whenever any page has finished loading.
		if (!canNavigateBack(false)) {
			super.onBackPressed();
		}
	}

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	
    	int itemId = item.getItemId();
    	Timber.d(BundleUtils.buildMessage("onOptionsItemSelected, itemId: ", itemId));
    	
    	switch (itemId) {
		case android.R.id.home:
			// Passes true, so up closes the activity while lastPath starts with contentPath.
			// Example: with contentPath "help/", lastPath "help/a.html" finishes, while
			// "other/b.html" lets the fragment step back.
			if (!canNavigateBack(true)) {
				finish();
			}
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	public void onResume() {
		
		super.onResume();
		
		if (pageFinished) {
			WebViewFragment fragment = (WebViewFragment) getSupportFragmentManager().findFragmentById(Id.fragment_container);
			if (fragment != null) {
				Timber.d("reloading page to clear focus...");
				WebView webView = fragment.webView;
				// Reloads to clear focus left on the page.
				webView.reload();
			}
		}
	}
	
	@Override
	public void onPageLoadStarted(WebView view, String url, Bitmap favicon) {
		Timber.d("onPageLoadStarted: %s", url);
		
		if (AppUtils.hasText(view.getTitle())) {
			setTitle(view.getTitle());
		}
	}

	@Override
	public void onPageLoadFinished(WebView view, String url) {
		Timber.d("onPageFinished: %s", url);

		this.pageFinished = true;
		this.lastPath = app.util.AppUtils.getAssetPath(url);

		// A blank page title is passed on but does not reach the toolbar.
		setTitle(view.getTitle());
		
		if (app.util.AppUtils.isAnalyticsEnabled()) {
			String path = String.format("/content/%s", lastPath);
			KeysApplication.getInstance().getFirebaseAnalytics().setCurrentScreen(this, path, null);
		}
	}	
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// An empty path is not saved, so after recreation lastPath stays null.
		if (AppUtils.hasText(lastPath)) {
			outState.putString("_last_path", this.lastPath);
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	public boolean handleUrl(WebView view, String url) {
		Timber.d("shouldInterceptUrlLoading: %s", url);
		boolean result = false;
		// Only "action:" URLs are handled here; any other URL returns false.
		if (url.startsWith("action:")) {
			result = app.util.AppUtils.handleActionUrl(this, url);
		}
		return result;
	}

	@Override
	public void setTitle(CharSequence title) {
		Timber.d("setTitle: %s", title);
		super.setTitle(title);
		if (AppUtils.hasNonBlankText(title)) {
			mToolbar.setTitle(title);
		}
	}

	/**
	 * Returns true only when the fragment reports that it consumed the back step.
	 */
	public final boolean canNavigateBack(boolean overIntended) {
		if (lastPath == null) {
			return false;
		}

		// check to see if we're past originally-intended contentPath
		if (overIntended && lastPath.startsWith(contentPath)) {
			return false;
		}

		// if not, let the fragment handle the back navigation
		Fragment fragment = getSupportFragmentManager().findFragmentById(Id.fragment_container);
		if (fragment instanceof BackPressHandler) {
			return ((BackPressHandler) fragment).onBackPressed();
		}
		return false;
	}
}
