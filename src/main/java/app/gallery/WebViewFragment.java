package app.gallery;

import timber.log.Timber;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.resources.Id;
import app.resources.Layout;
import app.resources.ResColor;
import app.resources.ResourceConfig;
import app.content.ExpansionFiles;
import app.ui.listeners.BackPressHandler;
import app.ui.listeners.LinkInterceptor;
import app.ui.listeners.PageLoadListener;
import app.input.util.AppUtils;

import java.io.IOException;
import java.io.InputStream;

public class WebViewFragment extends Fragment implements BackPressHandler {

    public String contentPath;
    public WebView webView;

    /**
     * Keeping the path in the arguments lets it survive when the fragment is recreated.
     */
    public static WebViewFragment newInstance(String contentPath) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle args = new Bundle();
        args.putString("_content_path", contentPath);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) contentPath = args.getString("_content_path");
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        return layoutInflater.inflate(Layout.webview_fragment, container, false);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The layout must contain Id.web_view; without it the fragment throws.
        webView = getView().findViewById(Id.web_view);
        if (webView == null) {
            Timber.e("fatal, webview not found in layout");
            throw new IllegalStateException();
        }

        webView.setBackgroundColor(ContextCompat.getColor(getContext(), ResColor.content_background_color));
        if (ResourceConfig.isWebviewJavascript())
            webView.getSettings().setJavaScriptEnabled(true);
        if (ResourceConfig.isWebviewZoom()) {
            webView.getSettings().setSupportZoom(true);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setDisplayZoomControls(false);
        }

        webView.setWebViewClient(new FragmentWebViewClient());
        GalleryBridge gallery = new GalleryBridge(this.getContext());
        // Page scripts reach the bridge as "gallery" and call its open method.
        webView.addJavascriptInterface(gallery, "gallery");

        if (ResourceConfig.isWebviewHwAccel())
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // Restored history takes precedence; contentPath is loaded only on a fresh start, and an
        // empty path leaves the view blank.
        if (savedInstanceState != null)
            webView.restoreState(savedInstanceState);
        else {
            if (AppUtils.hasText(contentPath)) {
                String url = "file:///android_asset/"+contentPath;
                webView.loadUrl(url);
            }
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        webView.saveState(outState);
    }


    @Override
    public boolean onBackPressed() {
        // Returning true means the back press was used for WebView history; false lets the host
        // handle it.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    
    public class FragmentWebViewClient extends WebViewClient {

        @SuppressWarnings("deprecation")
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            Timber.d("shouldInterceptRequest, url: %s", url);
            WebResourceResponse wrp = null;
            // Only URLs passing isAssetUrl are looked up. The path from getAssetPath is matched
            // against the expansion prefixes.
            if (app.util.AppUtils.isAssetUrl(url)) {
               String contentPath = app.util.AppUtils.getAssetPath(url);
                if (ExpansionFiles.isAssetInExpansion(contentPath)) {
                    try {
                        InputStream is = ExpansionFiles.getExpansionInputStream(contentPath);
                        // The MIME type comes from the extension: "img/a.jpg" gives "jpg" and then
                        // "image/jpeg". An unknown extension leaves it null.
                        String extension = MimeTypeMap.getFileExtensionFromUrl(contentPath);
                        String mimeType = (extension != null? MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension) : null);
                        wrp = new WebResourceResponse(mimeType, null, is);
                    } catch (IOException e) { }
                }
            }
            // When no expansion response was built, or opening the stream threw, the default
            // loading handles the URL.
            return (wrp != null? wrp : super.shouldInterceptRequest(view, url));
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Timber.d("shouldOverrideUrlLoading, url: %s", url);
            // The host context gets the first chance; a true result stops all further handling.
            if (getContext() instanceof LinkInterceptor && ((LinkInterceptor) getContext()).handleUrl(view, url))
                return true;
            // When configured, URLs failing isAssetUrl open in an outside viewer. Returning true
            // keeps the WebView from loading them.
            if (!app.util.AppUtils.isAssetUrl(url) && ResourceConfig.isWebviewExternalUrlsSystemViewer()) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (android.content.ActivityNotFoundException e) {
                    Timber.w("no app for url: %s", url);
                }
                // True is returned even when no app can open the URL, so such a link is dropped
                // instead of loading in the WebView.
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Both page events are forwarded only when the host context implements
            // PageLoadListener.
            if (getContext() instanceof PageLoadListener)
                ((PageLoadListener) getContext()).onPageLoadFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (getContext() instanceof PageLoadListener)
                ((PageLoadListener) getContext()).onPageLoadStarted(view, url, favicon);
        }
    }
}
