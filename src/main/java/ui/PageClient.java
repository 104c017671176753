/*
 * WebView client that hides the page while it loads, reveals it when loading finishes, and keeps
 * navigation inside one URL prefix. Links that do not start with the base URL go to WebFragment,
 * which opens them in an external viewer. Both navigation overloads apply the same rule.
 */
package ui;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.android.material.progressindicator.CircularProgressIndicator;

public final class PageClient extends WebViewClient {

    final CircularProgressIndicator progressIndicator;
    final String baseUrl;
    final WebFragment fragment;

    PageClient(CircularProgressIndicator progressIndicator, String baseUrl, WebFragment fragment) {
        this.progressIndicator = progressIndicator;
        this.baseUrl = baseUrl;
        this.fragment = fragment;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        progressIndicator.setVisibility(View.GONE);
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
        super.onPageFinished(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // Keeps partly loaded content hidden until onPageFinished makes the view visible again.
        if (view != null) {
            view.setVisibility(View.INVISIBLE);
        }
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        // A null or empty base URL turns the rule off, so every link loads in the WebView.
        if (baseUrl != null && baseUrl.length() != 0) {
            if (url == null) return super.shouldOverrideUrlLoading(view, url);
            // The match is a plain string prefix, so scheme and case must match exactly; returning
            // true stops the WebView from loading the link itself.
            if (!url.startsWith(baseUrl)) {
                WebFragment.openUrl(fragment, Uri.parse(url));
                return true;
            }
        }

        return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request){
        if (baseUrl != null && baseUrl.length() != 0 && request != null) {
            Uri url = request.getUrl();
            if (url == null) return super.shouldOverrideUrlLoading(view, request);
            String urlStr = url.toString();
            if (urlStr == null) return super.shouldOverrideUrlLoading(view, request);
            if (!urlStr.startsWith(baseUrl)) {
                WebFragment.openUrl(fragment, request.getUrl());
                return true;
            }
        }
        return super.shouldOverrideUrlLoading(view, request);
    }
}
