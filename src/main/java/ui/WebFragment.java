/*
 * Fragment that shows a web page in an embedded WebView. Factory.newInstance puts the start URL
 * and the base URL in the fragment arguments; onViewCreated reads them back, wires up a PageClient
 * and loads the page. PageClient calls back through openUrl when a link leaves the base URL, and
 * the fragment then opens it in another app.
 */
package ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.google.android.material.progressindicator.CircularProgressIndicator;

import app.files.AndroidUtils;
import quanovex.biz.noservice.R;

public final class WebFragment extends Fragment {

    public WebFragment() {
        super(R.layout.fragment_web);
    }

    public static final class Factory {
        private Factory() {}

        /**
         * Either value may be null: a missing URL falls back to a fixed default page, and a
         * missing base URL lets every link open inside the WebView.
         */
        public final WebFragment newInstance(String url, String baseUrl) {
            WebFragment fragment = new WebFragment();
            Bundle args = new Bundle();
            args.putString("extra_url", url);
            args.putString("extra_base_url", baseUrl);
            fragment.setArguments(args);
            return fragment;
        }
    }
    public static final Factory Companion = new Factory();

    public static final void openUrl(WebFragment fragment, Uri uri) {
        fragment.launchExternalView(uri);
    }

    private void launchExternalView(Uri uri) {
        if (uri == null) {
            return;
        }

        try {
            // requireContext throws IllegalStateException if the fragment is no longer attached;
            // when no app can handle the link, the user only sees a toast.
            requireContext().startActivity(new Intent("android.intent.action.VIEW", uri));
        }
        catch (ActivityNotFoundException ex) {
            AndroidUtils.showToast(requireContext(),
                    requireContext().getString(R.string.unavailable_web_browser), false);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();
        String url = bundle == null ? null : bundle.getString("extra_url");
        if (url == null) {
            url = "https://www.google.com";
        }

        Bundle arguments = getArguments();
        String baseUrl = arguments == null ? null : arguments.getString("extra_base_url");

        CircularProgressIndicator progressIndicator = view.findViewById(R.id.progressIndicator);
        WebView web = view.findViewById(R.id.web);
        web.setWebViewClient(new PageClient(progressIndicator, baseUrl, this));
        web.setWebChromeClient(new WebChromeClient());
        // Clears the WebView cache, disk files included, before loading, so earlier cached
        // responses are not reused.
        web.clearCache(true);
        web.getSettings().setJavaScriptEnabled(true);
        web.getSettings().setDomStorageEnabled(true);
        web.loadUrl(url);
    }
}
