/*
 * Declares one hook that is consulted for each link a WebView page opens and reports whether it
 * took the link.
 */
package app.ui.listeners;

import android.webkit.WebView;

/**
 * Asked first about each link a web page opens; returns true when it has handled the link.
 */
public interface LinkInterceptor {
    boolean handleUrl(WebView view, String url);
}
