package quanovex.biz.noservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import quanovex.biz.noservice.help.HelpActivity;
import quanovex.biz.noservice.settings.theme.ThemeActivity;
import quanovex.biz.noservice.settings.theme.ThemeHelper;

@RunWith(RobolectricTestRunner.class)
public class HelpThemeAboutTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /** The screen the drawer or SIM details would open the others from. */
    private final Activity host = Robolectric.buildActivity(Activity.class).setup().get();

    /** Starts the activity the last startActivity call asked for. */
    private <T extends Activity> T startNext(Class<T> type) {
        // getNextStartedActivity takes the intent off the queue, so each call to startNext must
        // follow exactly one launch from host.
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The activity is built with the launch intent itself, so it reads the same extras the
        // launcher put in.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void darkThemeIsStoredAppliedAndRestoredOnNextStart() {
        ThemeActivity.launch(host);
        RecyclerView list = startNext(ThemeActivity.class).findViewById(R.id.ly_list);
        View dark = null;
        // The entry is found by its visible label, so renaming the "Dark" text breaks the search.
        // Every child is cast to TextView.
        for (int i = 0; i < list.getChildCount(); i++) {
            if ("Dark".contentEquals(((TextView) list.getChildAt(i)).getText())) dark = list.getChildAt(i);
        }
        dark.performClick();
        assertEquals(ThemeHelper.ThemeMode.Dark, ThemeHelper.getTheme(app));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());

        // Resetting to follow-system first means the assertion below can only pass if startup
        // restores the stored choice.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        // Calling onCreate again on the same application stands for the next start. The test
        // application drops its singletons before that.
        app.onCreate();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void changelogOpensItsLocalPageInTheWebView() throws Exception {
        // A package under the system WebView's name makes HelpActivity take the web path. The
        // fallback test below runs without it and gets no WebView.
        PackageInfo webView = new PackageInfo();
        webView.packageName = "com.google.android.webview";
        webView.applicationInfo = new ApplicationInfo();
        webView.applicationInfo.packageName = webView.packageName;
        shadowOf(app.getPackageManager()).installPackage(webView);

        HelpActivity.start(host, app.getString(R.string.changelog_message), app.getString(R.string.history));
        AppCompatActivity help = startNext(HelpActivity.class);
        // Runs what the activity queued on the main looper, so the title and loaded URL are set
        // before they are read.
        ShadowLooper.idleMainLooper();
        assertEquals("What's new", help.getSupportActionBar().getTitle().toString());
        String url = shadowOf((WebView) help.findViewById(R.id.web)).getLastLoadedUrl();
        assertEquals("file:///android_asset/changelog.html", url);
        // open throws if the asset is missing, so this also checks that the loaded page ships with
        // the app.
        assertNotNull(app.getAssets().open("changelog.html"));
    }

    @Test
    public void helpWithoutWebViewShowsTheFallbackText() {
        HelpActivity.start(host, app.getString(R.string.help_sim_info_title), null);
        Activity help = startNext(HelpActivity.class);
        TextView fallback = help.findViewById(R.id.fallbackText);
        assertEquals(View.VISIBLE, fallback.getVisibility());
        assertTrue(fallback.getText().toString().startsWith("Help cannot be shown"));
        // On the fallback path the WebView is never in the layout, so the id lookup gives null.
        assertEquals(null, help.findViewById(R.id.web));
    }

    @Test
    public void aboutShowsNameAndVersion() {
        Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("No Service", ((TextView) about.findViewById(R.id.about_app_name)).getText().toString());
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.about_version)).getText().toString());
    }
}
