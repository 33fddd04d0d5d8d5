/*
 * Declares two callbacks around a WebView page load; the start callback also carries the page's
 * favicon bitmap.
 */
package app.ui.listeners;

import android.graphics.Bitmap;
import android.webkit.WebView;

/**
 * Told when a web page starts and finishes loading.
 */
public interface PageLoadListener {
    void onPageLoadStarted(WebView view, String url, Bitmap favicon);

    void onPageLoadFinished(WebView view, String url);
}
