package quanovex.biz.noservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthNr;
import android.telephony.CellSignalStrengthTdscdma;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;

import app.rating.RatingPrefs;
import connectivity.ConnectivityUtil;
import quanovex.biz.noservice.help.HelpActivity;
import quanovex.biz.noservice.log.list.LogActivity;
import quanovex.biz.noservice.service.MonitoringService;
import quanovex.biz.noservice.settings.SettingsActivity;
import quanovex.biz.noservice.siminfo.SimInfoActivity;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainActivityTest.SystemRunsStartedServices.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The platform side of startService / stopService: a started service is listed as running until stopped. */
    @Implements(className = ShadowContextImpl.CLASS_NAME)
    public static class SystemRunsStartedServices extends ShadowContextImpl {
        /**
         * Records the started component in the list getRunningServices returns, so code that asks
         * whether MonitoringService runs sees it.
         */
        @Implementation
        @Override
        protected ComponentName startService(Intent service) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = service.getComponent();
            RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class).getRunningServices(99).add(info);
            return super.startService(service);
        }

        @Implementation
        @Override
        protected boolean stopService(Intent service) {
            RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class).getRunningServices(99)
                    .removeIf(info -> info.service.equals(service.getComponent()));
            return super.stopService(service);
        }
    }

    private static void idle() {
        // Runs everything due on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Two SIMs (subscriptions 1 and 2 in slots 0 and 1) in service, watched by a running MonitoringService. */
    private MonitoringService runMonitoringService(Intent started) {
        TelephonyManager telephony = app.getSystemService(TelephonyManager.class);
        // Two phone slots, matching the two active subscriptions below.
        shadowOf(telephony).setPhoneCount(2);
        // Only subscription 2 has a country. The share text later expects "Country\nFrance" for
        // it.
        shadowOf(app.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setId(1).setSimSlotIndex(0).buildSubscriptionInfo(),
                SubscriptionInfoBuilder.newBuilder().setId(2).setSimSlotIndex(1).setCountryIso("fr").buildSubscriptionInfo());
        // Subscription id i + 1 maps to sims[i]: id 1 to slot 0, id 2 to slot 1.
        TelephonyManager[] sims = {new TelephonyManager(app, 1), new TelephonyManager(app, 2)};
        for (int i = 0; i < 2; i++) {
            shadowOf(telephony).setTelephonyManagerForSubscriptionId(i + 1, sims[i]);
            shadowOf(sims[i]).setDataNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        }
        // Started once with flags 0 and start id 1, before any SIM state is set.
        MonitoringService service = Robolectric.buildService(MonitoringService.class, started).create().startCommand(0, 1).get();
        // States and signal are set per SIM after the service exists, with an idle after each.
        // Each change is then run through the main looper before the next one is set.
        for (TelephonyManager sim : sims) {
            ServiceState state = new ServiceState();
            state.setState(ServiceState.STATE_IN_SERVICE);
            shadowOf(sim).setServiceState(state);
            shadowOf(sim).setSignalStrength(new SignalStrength(new CellSignalStrengthCdma(), new CellSignalStrengthGsm(),
                    new CellSignalStrengthWcdma(), new CellSignalStrengthTdscdma(), new CellSignalStrengthLte(-70, -90, -10, 10, 5, 0),
                    new CellSignalStrengthNr()));
            idle();
        }
        // A bind to MonitoringService gets this instance's binder, so the activity talks to the
        // service built here.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MonitoringService.class), service.onBind(started));
        return service;
    }

    @Test
    public void launchShowsIdleStatusStartButtonAndUnpaidBanner() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        View root = activity.getWindow().getDecorView();
        assertEquals("Not monitoring", text(root, R.id.status_title));
        assertEquals("Start", text(root, R.id.start_stop));
        // Nothing is monitored yet, so the SIM list starts empty.
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.list_sim_cards)).getAdapter().getItemCount());

        // billing answers unpaid: no purchase flag, the remove-ads button hidden, the banner shown
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Neither purchase flag is set.
        assertFalse(prefs.getBoolean("pref_no_ads_purchased", false));
        assertFalse(prefs.getBoolean("pref_signal_low_notifications_purchased", false));
        assertEquals(View.GONE, activity.findViewById(R.id.remove_ads).getVisibility());
        FrameLayout ads = activity.findViewById(R.id.ad_container_view);
        assertEquals(View.VISIBLE, ads.getVisibility());
        assertTrue(ads.getChildAt(0) instanceof AdView);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_content).getVisibility());
    }

    @Test
    public void startFillsSimListTapOpensSimDetailsAndStopTearsDown() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.POST_NOTIFICATIONS,
                Manifest.permission.READ_PHONE_NUMBERS);
        ConnectivityUtil.setOnboardingDone(app, true);
        // The service and its binder answer exist before the activity is created, so tapping Start
        // can bind at once.
        MonitoringService service = runMonitoringService(new Intent(app, MonitoringService.class));
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        View root = activity.getWindow().getDecorView();

        activity.findViewById(R.id.start_stop).performClick();
        idle();
        // getNextStartedService takes the entry off the queue.
        assertEquals(MonitoringService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
        assertEquals("Monitoring", text(root, R.id.status_title));
        assertEquals("Stop", text(root, R.id.start_stop));
        RecyclerView sims = activity.findViewById(R.id.list_sim_cards);
        // The RecyclerView creates its child rows only once it is measured and laid out. Before
        // that getChildAt has nothing to return.
        sims.measure(0, 0);
        sims.layout(0, 0, 1000, 1000);
        assertEquals(2, sims.getAdapter().getItemCount());
        // Row 1 is slot 1, titled "SIM 2".
        assertEquals("SIM 2", text(sims.getChildAt(1), R.id.title));

        sims.getChildAt(1).performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        // The tap may start other activities first, so the queue is read until SimInfoActivity
        // comes up.
        while (!SimInfoActivity.class.getName().equals(details.getComponent().getClassName())) {
            details = shadowOf(activity).getNextStartedActivity();
        }
        // The extra is the zero-based slot index 1, while the title counts from 1.
        assertEquals(1, details.getIntExtra(SimInfoActivity.INTENT_SLOT_INDEX_KEY, -1));
        SimInfoActivity info = Robolectric.buildActivity(SimInfoActivity.class, details).setup().get();
        idle();
        ListView rows = info.findViewById(R.id.info_list);
        assertEquals(View.VISIBLE, info.findViewById(R.id.sim_info_layout).getVisibility());
        assertEquals("SIM 2", info.getSupportActionBar().getTitle().toString());
        View slotRow = null;
        // Rows are built straight from the adapter, so no layout pass is needed. The loop stops at
        // the first "SIM slot" row.
        for (int i = 0; slotRow == null; i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            if (text(row, R.id.title).equals("SIM slot")) slotRow = row;
        }
        assertEquals("1", text(slotRow, R.id.subtitle));

        info.onOptionsItemSelected(new RoboMenuItem(R.id.share_siminfo_menu));
        Intent chooser = shadowOf(info).getNextStartedActivity();
        // The chooser carries the share intent in EXTRA_INTENT.
        String shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // Each shared field is its title, a newline, then its value and a newline.
        assertTrue(shared, shared.contains("SIM slot\n1\n") && shared.contains("Country\nFrance\n")
                && shared.contains("SIM activity\nIn use\n"));
        info.onOptionsItemSelected(new RoboMenuItem(R.id.siminfo_log_menu));
        Intent log = shadowOf(info).getNextStartedActivity();
        assertEquals(LogActivity.class.getName(), log.getComponent().getClassName());
        // The selected tab equals the slot index of the SIM shown.
        assertEquals(1, log.getIntExtra(LogActivity.EXTRA_SELECTED_TAB, -1));
        info.onOptionsItemSelected(new RoboMenuItem(R.id.help_siminfo_menu));
        assertEquals(HelpActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());

        activity.findViewById(R.id.start_stop).performClick();
        // The second tap on the same button stops the service and empties the list.
        assertEquals(MonitoringService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertFalse(MonitoringService.isServiceEnabled(app));
        assertEquals("Not monitoring", text(root, R.id.status_title));
        assertEquals(0, sims.getAdapter().getItemCount());
        assertNotNull(service);
    }

    @Test
    public void drawerItemOpensItsScreenOnceAfterTheDrawerCloses() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_NUMBERS);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup().visible();
        MainActivity activity = controller.get();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        RecyclerView items = activity.findViewById(R.id.drawer_list);
        // Without animation the drawer opens and closes at once.
        drawer.openDrawer(GravityCompat.START, false);
        idle();
        for (int i = 0; i < items.getChildCount(); i++) {
            View row = items.getChildAt(i);
            // The row is matched by its visible settings label.
            if (row instanceof TextView && ((TextView) row).getText().toString().equals(activity.getString(R.string.action_settings))) row.performClick();
        }
        // Nothing starts while the drawer is open. The chosen screen waits for the close.
        assertNull(shadowOf(activity).getNextStartedActivity());

        drawer.closeDrawer(GravityCompat.START, false);
        // Closing the drawer starts the chosen screen.
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        drawer.openDrawer(GravityCompat.START, false);
        drawer.closeDrawer(GravityCompat.START, false);
        // The choice is used up after one start, so another open and close opens nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void ratingPromptShowsOnceCountersSaySoAndLeadsToFeedback() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // The stub still being present means the prompt has not been inflated.
        assertNotNull(activity.findViewById(R.id.view_rating_stub));

        // After 10 launches and 5 logged events, the prompt shows in the next activity created.
        for (int i = 0; i < 10; i++) RatingPrefs.incrementLaunchCount(app);
        for (int i = 0; i < 5; i++) RatingPrefs.incrementEventsLoggedCount(app);
        activity = Robolectric.setupActivity(MainActivity.class);
        assertEquals("Do you like No Service?", text(activity.getWindow().getDecorView(), R.id.rating_title));

        // The negative answer turns the prompt into a feedback question. The positive answer to
        // that opens FeedbackActivity.
        activity.findViewById(R.id.rating_negative).performClick();
        assertEquals("Would you tell us what to improve?", text(activity.getWindow().getDecorView(), R.id.rating_title));
        activity.findViewById(R.id.rating_positive).performClick();
        assertEquals(FeedbackActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(RatingPrefs.isRated(app));
        // Inflating a ViewStub removes it from the layout, so the stub id is gone.
        assertNull(activity.findViewById(R.id.view_rating_stub));
    }
}
