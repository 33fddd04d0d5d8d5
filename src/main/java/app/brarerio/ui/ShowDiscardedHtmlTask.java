/*
 * Runnable that hides the fragment's progress bar and then renders the stored HTML string in the
 * fragment's web view.
 */
package app.brarerio.ui;

import android.view.View;

import app.util.AppUtils;

import com.belbeza.lucid.mobile.app.views.why_discarded.WhyDiscardedFragment;

/**
 * Task that updates the webview to contain the specified html contents.
 */
public class ShowDiscardedHtmlTask implements Runnable {

    public final WhyDiscardedFragment fragment;

    public final String html;

    public ShowDiscardedHtmlTask(final WhyDiscardedFragment fragment, final String html) {
        this.fragment = fragment;
        this.html = html;
    }

    @Override
    public void run() {
        this.fragment.progressBar.setVisibility(View.GONE);
        // Relative references inside the HTML resolve against this base URL, which is built for
        // the resources/ path.
        final String baseUrl = AppUtils.getAssetUrl("resources/");
        this.fragment.webView.loadDataWithBaseURL(baseUrl, this.html, "text/html", "utf-8", null);
    }
}
