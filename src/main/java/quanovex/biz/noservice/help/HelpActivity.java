/*
 * Shows a help page in a web view under a toolbar, or a text message when no WebView is available.
 * Callers start it through LAUNCHER.launch or start, which put the help URL and an optional title
 * into the intent. onCreate reads them back, using the help string and a fixed default address
 * when they are absent. Both the system back action and the toolbar's up arrow end in finish.
 */
package quanovex.biz.noservice.help;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.appbar.MaterialToolbar;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import quanovex.biz.noservice.BaseActivity;
import quanovex.biz.noservice.R;

import ui.WebFragment;
import app.core.WebViewChecker;

public final class HelpActivity extends BaseActivity {
    public static final HelpActivityLauncher LAUNCHER = new HelpActivityLauncher(null);

    @Override
    protected String getScreenName() {
        return HelpActivity.class.getSimpleName();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        // These extra keys must match the ones written by HelpActivityLauncher.launch.
        String title = getIntent().getStringExtra("extra_title");
        if (title == null) {
            title = getString(R.string.help);
            Intrinsics.checkNotNullExpressionValue(title, "getString(...)");
        }
        String url = getIntent().getStringExtra("extra_help_url");
        if (url == null) {
            url = "https://www.google.com";
        }
        MaterialToolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setTitle(title);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        TextView fallbackText = findViewById(R.id.fallbackText);
        // The message is filled with the title before availability is checked, so it is ready
        // whichever branch is taken.
        fallbackText.setText(getString(R.string.webview_not_available_fallback, title));
        if (WebViewChecker.isWebViewAvailable(this)) {
            fallbackText.setVisibility(View.GONE);
            // On recreation the fragment manager restores the existing WebFragment, so a new one
            // is added only on first creation.
            if (savedInstanceState == null) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                Intrinsics.checkNotNullExpressionValue(transaction, "beginTransaction(...)");
                transaction.replace(R.id.container, WebFragment.Companion.newInstance(url, url));
                transaction.commit();
            }
        } else {
            fallbackText.setVisibility(View.VISIBLE);
        }

        // Registered on the dispatcher so that back, and the up arrow routed here by
        // onOptionsItemSelected, finish the activity.
        getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {

            @Override
            public void handleOnBackPressed() {
                HelpActivity.this.finish();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intrinsics.checkNotNullParameter(item, "item");
        if (item.getItemId() == android.R.id.home) {
            // Up goes through the back dispatcher so it behaves exactly like the system back
            // action.
            getOnBackPressedDispatcher().onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public static final class HelpActivityLauncher {
        private HelpActivityLauncher() {
        }

        public HelpActivityLauncher(DefaultConstructorMarker marker) {
            this();
        }

        public static void launchDefault(HelpActivityLauncher helpActivityLauncher, Context context, String helpDocUrl, String title, int mask, Object unused) {
            // When the mask has the 4 bit set, the given title is dropped and null is passed, so
            // onCreate falls back to the help string.
            if ((mask & 4) != 0) {
                title = null;
            }
            helpActivityLauncher.launch(context, helpDocUrl, title);
        }

        public final void launch(Context context, String helpDocUrl, String title) {
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(helpDocUrl, "helpDocUrl");
            // A null title is stored as a null extra, which getStringExtra in onCreate returns as
            // null, the same as a missing one.
            Intent intent = new Intent(context, HelpActivity.class).putExtra("extra_help_url", helpDocUrl).putExtra("extra_title", title);
            Intrinsics.checkNotNullExpressionValue(intent, "putExtra(...)");
            context.startActivity(intent);
        }
    }

    /**
     * Shortcut that delegates to LAUNCHER.launch; helpDocUrl must not be null.
     */
    public static final void start(Context context, String helpDocUrl, String title) {
        HelpActivity.LAUNCHER.launch(context, helpDocUrl, title);
    }

}
