package com.belbeza.lucid.mobile.app.views.content;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import b.l.a.k;
import app.util.t;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.resources.Id;
import app.resources.Layout;
import app.resources.KeysApplication;
import app.gallery.WebViewFragment;
import shared.keys.app.core.ui.page.PageLoadListener;
import shared.keys.app.core.ui.page.LinkInterceptor;
import shared.keys.app.core.ui.page.BackPressHandler;
import app.ui.base.BaseActivity;
import shared.keys.app.core.util.text.AppUtils;
import shared.format.app.core.BundleUtils;

/**
 * Shows one content page in a WebViewFragment and remembers the last loaded path so back and up
 * can navigate inside the content.
 */
public class ContentActivity extends BaseActivity implements PageLoadListener, LinkInterceptor {

	@BindView
	public Toolbar mToolbar;

	public String contentPath;
	public String title;
	public String lastPath;
	public boolean pageFinished;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(Layout.activity_content);
	
		ButterKnife.a(this);

		// extract path and title values from intent and cache for further use
		contentPath = getIntent().getStringExtra("_content_path");
		t.w(t.n0(""));

		title = getIntent().getStringExtra("_title");
		
		b0(mToolbar);
		b.b.k.a_2 toolbar = X();
		if (toolbar != null) {
			toolbar.m(true);
			toolbar.s(true);
		}

		setTitle(AppUtils.hasNonBlankText(title) ? title : "");
		
		// The fragment is added only on first creation; after recreation the fragment manager
		// restores it, and only lastPath is read back.
		if (savedInstanceState == null) {
			
			// add WebViewFragment to the container
			WebViewFragment fragment = WebViewFragment.newInstance(contentPath);
			k fm = (k) S();
			b.l.a.t ft = new b.l.a.a_2(fm);
			ft.b(Id.fragment_container, fragment);
			ft.d();
		}
		else {
			lastPath = savedInstanceState.getString("_last_path");
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back is offered to the page first.
		if (!canNavigateBack(false)) {
			f.a();
		}
	}

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	
    	int itemId = item.getItemId();
    	i.a.a_2.d_4.a(BundleUtils.buildMessage("onOptionsItemSelected, itemId: ", itemId));
    	
    	switch (itemId) {
		case android.R.id.home:
			// Up passes overIntended=true, so it leaves as soon as the page is at or under the
			// starting path, while the back key keeps stepping through page history.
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
		
		// pageFinished is never reset, so every resume after the first load reloads the page.
		if (pageFinished) {
			WebViewFragment fragment = (WebViewFragment) S().b(Id.fragment_container);
			if (fragment != null) {
				i.a.a_2.d_4.a("reloading page to clear focus...");
				WebView webView = fragment.webView;
				webView.reload();
			}
		}
	}
	
	@Override
	public void onPageLoadStarted(WebView view, String url, Bitmap favicon) {
		i.a.a_2.d_4.a("onPageLoadStarted: %s", url);
		
		if (AppUtils.hasText(view.getTitle())) {
			setTitle(view.getTitle());
		}
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		i.a.a_2.d_4.a("onPageFinished: %s", url);

		this.pageFinished = true;
		this.lastPath = t.v(url);

		setTitle(view.getTitle());
		
		if (t.t()) {
			String path = String.format("/content/%s", lastPath);
			KeysApplication.getInstance().getPlayerConfigSource();
			throw null;
		}
	}	
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Stored only after a page has loaded; onCreate reads it back.
		if (AppUtils.hasText(lastPath)) {
			outState.putString("_last_path", this.lastPath);
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	public boolean shouldInterceptUrlLoading(WebView view, String url) {
		i.a.a_2.d_4.a("shouldInterceptUrlLoading: %s", url);
		boolean result = false;
		// Only "action:" URLs are handed on; every other URL returns false and loads in the web
		// view.
		if (url.startsWith("action:")) {
			result = t.r0(this, url);
		}
		return result;
	}

	@Override
	public void setTitle(CharSequence title) {
		i.a.a_2.d_4.a("setTitle: %s", title);
		super.setTitle(title);
		// A blank title leaves the toolbar showing its previous title, although super still
		// receives it.
		if (AppUtils.hasNonBlankText(title)) {
			mToolbar.setTitle(title);
		}
	}

	/**
	 * False when no page has loaded yet, or for overIntended when lastPath starts with
	 * contentPath. Otherwise a BackPressHandler fragment decides. With contentPath "/a" and
	 * lastPath "/a/b", up returns false.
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
		Fragment fragment = S().b(Id.fragment_container);
		if (fragment instanceof BackPressHandler) {
			return ((BackPressHandler) fragment).navigateBack();
		}
		return false;
	}
}
