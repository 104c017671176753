package quanovex.biz.noservice.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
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
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.log.LogDao;
import app.log.LogCleanListener;
import app.log.LogRequestHelper;
import app.rating.RatingPrefs;
import connectivity.ConnectivityUtil;
import quanovex.biz.noservice.R;
import quanovex.biz.noservice.db.types.LogRecord;
import wakeup.WakeUpCheckMonitor;

/** Two SIMs (subscriptions 1 and 2 in slots 0 and 1) watched by the service as the app starts it. */
@RunWith(RobolectricTestRunner.class)
public class MonitoringServiceTest {
    /**
     * Stored in SystemClock.elapsedRealtime() milliseconds, as the check near the end compares.
     */
    private static final String LAST_CHECK = "quanovex.biz.noservice.last.signal.check.timestamp";
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private final NotificationManager notifications = app.getSystemService(NotificationManager.class);
    private TelephonyManager sim1;
    private TelephonyManager sim2;

    @Before
    public void setUp() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Quiet hours off so results don't depend on the time the test runs; one test turns them
        // on.
        prefs.edit().putBoolean("pref_quite_hours", false).commit();
        TelephonyManager telephony = app.getSystemService(TelephonyManager.class);
        shadowOf(telephony).setPhoneCount(2);
        // Separate managers per subscription, so each SIM reports its own service state and
        // strength.
        sim1 = new TelephonyManager(app, 1);
        sim2 = new TelephonyManager(app, 2);
        shadowOf(telephony).setTelephonyManagerForSubscriptionId(1, sim1);
        shadowOf(telephony).setTelephonyManagerForSubscriptionId(2, sim2);
        // LTE is what the summary shows as "4G network".
        shadowOf(sim1).setDataNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        shadowOf(sim2).setDataNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        // Only subscription 1 has a display name; that name later shows up in the event details.
        shadowOf(app.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setId(1).setSimSlotIndex(0).setDisplayName("Vodafone").buildSubscriptionInfo(),
                SubscriptionInfoBuilder.newBuilder().setId(2).setSimSlotIndex(1).buildSubscriptionInfo());
    }

    private static SignalStrength lte(int rsrp) {
        // The LTE part carries the test values, with rsrp second; the other technologies stay at
        // their defaults.
        return new SignalStrength(new CellSignalStrengthCdma(), new CellSignalStrengthGsm(), new CellSignalStrengthWcdma(),
                new CellSignalStrengthTdscdma(), new CellSignalStrengthLte(-70, rsrp, -10, 10, 5, 0), new CellSignalStrengthNr());
    }

    /** The radio reports a state and a strength (rsrp -90: 3 bars, -112: 1 bar, -130: none). */
    private static void radio(TelephonyManager sim, int state, int rsrp) {
        ServiceState serviceState = new ServiceState();
        // State is set before strength, and both are delivered only when the looper is idled.
        serviceState.setState(state);
        shadowOf(sim).setServiceState(serviceState);
        shadowOf(sim).setSignalStrength(lte(rsrp));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private MonitoringService startMonitoring() {
        // Flags 0 and start id 1.
        MonitoringService service = Robolectric.buildService(MonitoringService.class).create().startCommand(0, 1).get();
        // Baseline: both SIMs in service with 3 bars.
        radio(sim1, ServiceState.STATE_IN_SERVICE, -90);
        radio(sim2, ServiceState.STATE_IN_SERVICE, -90);
        return service;
    }

    /** Waits until the queue has stored what was queued so far. */
    private static List<Integer> loggedTypes() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // Used only to wait for the queue; onCleanStarted is not an end, so it leaves the latch
        // alone.
        LogRequestHelper.requestClean(7, new LogCleanListener() {
            public void onNothingToClean() { done.countDown(); }
            public void onCleaned(int slot) { done.countDown(); }
            public void onCleanStarted() { }
            public void onCleanFailed() { done.countDown(); }
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        List<Integer> types = new ArrayList<>();
        // All rows, in the order the DAO returns them, reduced to their event types.
        for (Object row : (ArrayList<?>) LogDao.queryEntries("ID > 0", null, null).first) {
            types.add(((LogRecord) row).getEventType());
        }
        return types;
    }

    /** The signal notifications shown, once there are at least count of them (or after 5 s). */
    private List<String> signalNotifications(int count) throws InterruptedException {
        List<String> texts = new ArrayList<>();
        // With count 0 the loop never runs and an empty list comes back at once.
        for (int i = 0; i < 250 && texts.size() < count; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            // Rebuilt on each pass, so the list is the current set, not an accumulation.
            texts.clear();
            for (Notification n : shadowOf(notifications).getAllNotifications()) {
                // Only signal channels are counted, so the foreground summary is left out.
                if (n.getChannelId().startsWith("com.sylevel.noservice.signal")) texts.add(n.extras.getString(Notification.EXTRA_TEXT));
            }
        }
        return texts;
    }

    @Test
    public void lossAndConfirmedRestoreAreLoggedNotifiedAndShownPerSim() throws Exception {
        MonitoringService service = startMonitoring();
        // The foreground notification has id 1; summary() reads that one.
        assertEquals(1, shadowOf(service).getLastForegroundNotificationId());

        radio(sim1, ServiceState.STATE_OUT_OF_SERVICE, -130);
        // Type 1 was stored at start and type 2 on the loss.
        assertEquals(List.of(1, 2), loggedTypes());
        assertEquals(List.of("Signal lost on SIM 1"), signalNotifications(1));

        // back in service without signal: the re-check does not confirm the restore
        radio(sim1, ServiceState.STATE_IN_SERVICE, -130);
        assertEquals(List.of(1, 2), loggedTypes());
        radio(sim1, ServiceState.STATE_IN_SERVICE, -90);
        // The restore (type 5) is stored only once the SIM is back in service with bars.
        assertEquals(List.of(1, 2, 5), loggedTypes());
        assertTrue(signalNotifications(2).contains("Signal restored on SIM 1"));
        // Index 2 is the restore row: start, loss, restore.
        long restored = ((LogRecord) ((ArrayList<?>) LogDao.queryEntries("ID > 0", null, null).first).get(2)).getId();
        assertTrue(LogDao.getDetailsByEvent(restored).stream().anyMatch(detail -> "Vodafone".equals(detail.value)));
        // Three rows are stored but the rating counter shows 2.
        assertEquals(2, RatingPrefs.getEventsLoggedCount(app));

        Notification foreground = shadowOf(notifications).getNotification(1);
        // The summary layout is inflated from its RemoteViews to count rows: one per SIM.
        ViewGroup rows = (ViewGroup) foreground.contentView.apply(app, new FrameLayout(app)).findViewById(R.id.layout_container);
        assertEquals(2, rows.getChildCount());
        assertEquals("SIM 2", ((TextView) rows.getChildAt(1).findViewById(R.id.textSimCardName)).getText().toString());

        // The notification's second action stops monitoring.
        Intent stop = shadowOf(foreground.actions[1].actionIntent).getSavedIntent();
        assertEquals(Service.START_NOT_STICKY, service.onStartCommand(stop, 0, 2));
        assertTrue(shadowOf(service).isStoppedBySelf());
        // A stop from the notification disables monitoring; the low-battery stop below leaves it
        // enabled.
        assertFalse(MonitoringService.isServiceEnabled(app));
    }

    private String summary() {
        return shadowOf(notifications).getNotification(1).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    /** Subscription 1 sits in slot 1 and subscription 2 in slot 0. */
    @Test
    public void summaryHasOneLinePerSlotInSlotOrder() {
        // Subscription ids and slots are crossed; lines are still labelled and ordered by slot.
        shadowOf(app.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setId(1).setSimSlotIndex(1).buildSubscriptionInfo(),
                SubscriptionInfoBuilder.newBuilder().setId(2).setSimSlotIndex(0).buildSubscriptionInfo());
        startMonitoring();
        assertEquals("SIM 1: 4G network\nSIM 2: 4G network", summary());
        radio(sim1, ServiceState.STATE_OUT_OF_SERVICE, -130);
        radio(sim2, ServiceState.STATE_OUT_OF_SERVICE, -130);
        assertEquals("SIM 1: no network\nSIM 2: no network", summary());
    }

    @Test
    public void anEmptySlotHasItsOwnLineInTheSummary() {
        // Slot 1 has no subscription yet still gets a "no network" line.
        shadowOf(app.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setId(1).setSimSlotIndex(0).buildSubscriptionInfo());
        startMonitoring();
        assertEquals("SIM 1: 4G network\nSIM 2: no network", summary());
    }

    @Test
    public void lowSignalNeedsItsSettingAndNoBarsIsALoss() throws Exception {
        startMonitoring();
        // 1 bar and back is not logged while the low-signal setting is off.
        radio(sim2, ServiceState.STATE_IN_SERVICE, -112);
        radio(sim2, ServiceState.STATE_IN_SERVICE, -90);
        assertEquals(List.of(1), loggedTypes());

        prefs.edit().putBoolean("pref_enable_signal_low_notifications", true).commit();
        radio(sim2, ServiceState.STATE_IN_SERVICE, -112);
        // In service with no bars counts as a loss (type 2) after the low-signal event (type 6).
        radio(sim2, ServiceState.STATE_IN_SERVICE, -130);
        assertEquals(List.of(1, 6, 2), loggedTypes());
        assertTrue(signalNotifications(2).contains("Signal lost on SIM 2"));
    }

    @Test
    public void aReadingPendingWhenMonitoringStopsIsDropped() throws Exception {
        MonitoringService service = startMonitoring();
        radio(sim1, ServiceState.STATE_OUT_OF_SERVICE, -130);
        ServiceState inService = new ServiceState();
        inService.setState(ServiceState.STATE_IN_SERVICE);
        shadowOf(sim1).setServiceState(inService); // the restore reading is posted, then monitoring stops
        shadowOf(sim1).setSignalStrength(lte(-90));
        // Destroyed before the looper runs, so the posted reading arrives after monitoring
        // stopped.
        service.onDestroy();
        shadowOf(Looper.getMainLooper()).idle();
        // No restore (type 5) follows the loss.
        assertEquals(List.of(1, 2, 1), loggedTypes());
    }

    @Test
    public void quietHoursAndDoNotDisturbSuppressEvents() throws Exception {
        startMonitoring();
        long now = System.currentTimeMillis();
        // The quiet window runs from an hour before now to an hour after, so the loss below falls
        // inside it.
        prefs.edit().putBoolean("pref_quite_hours", true).putLong("pref_quite_hours_from", now - 3600_000L)
                .putLong("pref_quite_hours_to", now + 3600_000L).commit();
        radio(sim1, ServiceState.STATE_OUT_OF_SERVICE, -130);

        prefs.edit().putBoolean("pref_quite_hours", false).commit();
        shadowOf(notifications).setNotificationPolicyAccessGranted(true);
        // Total silence can be set only after notification policy access is granted.
        notifications.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_NONE);
        radio(sim1, ServiceState.STATE_IN_SERVICE, -90);
        // Neither the loss in quiet hours nor the restore under do-not-disturb is stored.
        assertEquals(List.of(1), loggedTypes());
        assertTrue(signalNotifications(0).isEmpty());
        assertEquals(2, SignalStore.getSignalStatus(app, 1)); // the state itself is kept
    }

    @Test
    public void lowBatteryStopsMonitoringAndBatteryOkayStartsItAgainUnlessTheUserStoppedIt() throws Exception {
        MonitoringService service = startMonitoring();
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_LOW));
        shadowOf(Looper.getMainLooper()).idle();
        // Low battery makes the service stop itself without disabling monitoring, and stores type
        // 10.
        Intent stop = shadowOf(app).getNextStartedService();
        assertEquals("quanovex.biz.noservice.intent.action.stop.low.battery", stop.getAction());
        assertEquals(Service.START_NOT_STICKY, service.onStartCommand(stop, 0, 2));
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(MonitoringService.isServiceEnabled(app));
        assertEquals(List.of(1, 10), loggedTypes());

        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_OKAY));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("quanovex.biz.noservice.intent.action.start.battery.good", shadowOf(app).getNextStartedService().getAction());

        // A stop from the notification disables monitoring, so battery okay no longer starts it.
        service.onStartCommand(new Intent(app, MonitoringService.class).setAction("quanovex.biz.noservice.intent.action.stop.from.notification"), 0, 3);
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_OKAY));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void bootStartsMonitoringOnlyWhenEnabledAndOnboarded() {
        // Boot handling is checked on a device reporting telephony.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        app.sendBroadcast(boot);
        shadowOf(Looper.getMainLooper()).idle();
        // Onboarding is not done yet, so boot starts nothing.
        assertNull(shadowOf(app).getNextStartedService());

        ConnectivityUtil.setOnboardingDone(app, true);
        // Onboarded but with start on boot off: still nothing.
        prefs.edit().putBoolean("pref_start_service_on_boot", false).commit();
        app.sendBroadcast(boot);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedService());

        prefs.edit().putBoolean("pref_start_service_on_boot", true).commit();
        app.sendBroadcast(boot);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(MonitoringService.class.getName(), started.getComponent().getClassName());
        assertEquals("quanovex.biz.noservice.intent.action.start.boot.complete", started.getAction());
    }

    private boolean alarmStartedWakeUpCheck() {
        Intent alarm = new Intent(app, SignalStrengthAlarmReceiver.class).setAction("quanovex.biz.noservice.alarm.action.pull.signal.strength");
        app.sendBroadcast(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        boolean started = false;
        // Drains every started service, since the receiver may start others besides the check.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            started |= SignalStrengthAlarmService.class.getName().equals(i.getComponent().getClassName());
        }
        return started;
    }

    @Test
    public void alarmRunsTheWakeUpCheckWithTheScreenOff() throws Exception {
        // The last check was 20 minutes ago.
        prefs.edit().putLong(LAST_CHECK, SystemClock.elapsedRealtime() - TimeUnit.MINUTES.toMillis(20)).commit();
        // With the screen on no check runs, but the next alarm is still scheduled.
        assertFalse(alarmStartedWakeUpCheck());
        assertTrue(shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm() != null);

        shadowOf(app.getSystemService(PowerManager.class)).setIsInteractive(false);
        assertTrue(alarmStartedWakeUpCheck());

        ServiceController<SignalStrengthAlarmService> check = Robolectric.buildService(SignalStrengthAlarmService.class).create();
        assertTrue(WakeUpCheckMonitor.isInProgress(app));
        for (TelephonyManager sim : new TelephonyManager[] {sim1, sim2}) {
            // The check ends only after each SIM reports a data connection and a reading.
            shadowOf(sim).getListener().onDataConnectionStateChanged(TelephonyManager.DATA_CONNECTED, TelephonyManager.NETWORK_TYPE_LTE);
            radio(sim, ServiceState.STATE_IN_SERVICE, -90);
        }
        assertTrue(shadowOf(check.get()).isStoppedBySelf());
        assertFalse(WakeUpCheckMonitor.isInProgress(app));
        // On completion the timestamp becomes the current elapsed time and the wake lock is
        // released.
        assertEquals(SystemClock.elapsedRealtime(), prefs.getLong(LAST_CHECK, 0));
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        // Only the wake-up check result (type 8) is stored; the service was never started here.
        assertEquals(List.of(8), loggedTypes());

        // in the background the system refuses the start: the alarm is handled without a crash
        prefs.edit().putLong(LAST_CHECK, SystemClock.elapsedRealtime() - TimeUnit.MINUTES.toMillis(20)).commit();
        // The refused start throws IllegalStateException; the test passes only if onReceive does
        // not let it escape.
        new SignalStrengthAlarmReceiver().onReceive(new ContextWrapper(app) {
            @Override
            public ComponentName startService(Intent service) {
                throw new IllegalStateException("Not allowed to start service " + service);
            }
        }, new Intent("quanovex.biz.noservice.alarm.action.pull.signal.strength"));
    }
}
