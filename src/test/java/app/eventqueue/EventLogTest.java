package app.eventqueue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.NotificationManager;
import android.content.SharedPreferences;
import android.os.SystemClock;

import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.core.NoServiceSettings;
import app.database.SchemaUtils;
import app.log.LogDao;
import app.log.LogDbHelper;
import app.log.LogCleanListener;
import app.log.LogRequestHelper;
import data.EventData;
import model.EventDetail;
import quanovex.biz.noservice.NoServiceApplication;
import quanovex.biz.noservice.db.types.LogRecord;
import quanovex.biz.noservice.log.export.LogExportConfig;
import quanovex.biz.noservice.service.StatusItemFactory;

@RunWith(RobolectricTestRunner.class)
public class EventLogTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Clears a SIM's log as LogCleanerService does; the queue runs it after everything queued before. */
    private static String clearSim(int slot) throws InterruptedException {
        // The listener may run on the queue's thread, so the caller waits on a latch, for at most
        // 10 seconds.
        CountDownLatch done = new CountDownLatch(1);
        // An array, so the anonymous listener can hand back its result.
        String[] outcome = new String[1];
        LogRequestHelper.requestClean(slot, new LogCleanListener() {
            public void onNothingToClean() { outcome[0] = "empty"; done.countDown(); }
            public void onCleaned(int i) { outcome[0] = "cleared " + i; done.countDown(); }
            public void onCleanStarted() { }
            public void onCleanFailed() { outcome[0] = "failed"; done.countDown(); }
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return outcome[0];
    }

    @Test
    public void serviceEventIsStoredWithItsDetails() throws Exception {
        assertTrue(app instanceof NoServiceApplication);
        assertTrue(SchemaUtils.tableExists(LogDbHelper.getInstance().getReadableDatabase(), "LOG_ENTRY_DETAILS"));

        ServiceEventQueue queue = ServiceEventQueue.getInstance();
        // as AbstractSignalSubscriptionHelper queues a loss on SIM 1 (LTE, 4G) with details
        queue.enqueueServiceEvent(2, "No service on SIM 1", 0, 1, 13, 3, 0, null, false, true, false, false);
        queue.enqueueInfoEvent(1, "Monitoring started");
        // SIM 5 has no rows, so this answers "empty"; queued behind the two events, its answer
        // also means both are written.
        assertEquals("empty", clearSim(5));

        // first holds the matching rows, third a Long count.
        ArrayList<LogRecord> rows = (ArrayList<LogRecord>) LogDao.queryEntries("ENTRY_TYPE = 2", null, null).first;
        assertEquals(1, rows.size());
        EventData<LogRecord, ArrayList<EventDetail>, ArrayList<EventDetail>> event = LogDao.getEntryWithDetails(rows.get(0).getId());
        assertEquals("No service on SIM 1", event.first.getMessage());
        assertEquals(3, event.second.size()); // network, data, roaming
        // The network item comes first among the details, labelled operator, with network class
        // and type combined.
        assertEquals("status_item_operator_label", event.second.get(0).labelName);
        assertEquals("4G (LTE)", event.second.get(0).value);
        // third holds the memory item, apart from the three status details.
        assertEquals("status_item_memory_label", event.third.get(0).labelName);
        // Info events are kept under SIM 99, not under a slot.
        ArrayList<LogRecord> infoRows = (ArrayList<LogRecord>) LogDao.queryEntries("SIM_CARD_NUMBER = 99", null, null).first;
        assertEquals("Monitoring started", infoRows.get(0).getMessage());

        // Clearing slot 0 removes the loss together with its details; only the info row is left,
        // so the count is 1.
        assertEquals("cleared 0", clearSim(0));
        assertEquals(0, LogDao.getDetailsByEvent(rows.get(0).getId()).size());
        assertEquals(1L, (long) (Long) LogDao.queryEntries("ID > 0", null, null).third);
    }

    @Test
    public void clearingUnknownSimRemovesDetailsAndQueueSurvivesThrowingCallback() throws Exception {
        // Written straight to the database, not through the queue, with a detail row pointing at
        // it.
        long id = LogDao.insertEntry(2, System.currentTimeMillis(), "lost, no SIM", 99);
        LogDao.insertEventDetails(new ArrayList<>(Arrays.asList(StatusItemFactory.buildMemoryItem(app, id))));
        // a listener that fails on the queue's thread (as one touching views would) must not stall the queue
        LogRequestHelper.requestClean(99, new LogCleanListener() {
            public void onNothingToClean() { }
            public void onCleaned(int i) { throw new IllegalStateException("not on main thread"); }
            public void onCleanStarted() { }
            public void onCleanFailed() { }
        });
        // Queued behind the throwing request, it answers only if the queue carried on; "empty"
        // because that request already removed the row.
        assertEquals("empty", clearSim(99));
        // the row id is free again, so a new entry must not pick up the old details
        assertEquals(0, LogDao.getDetailsByEvent(LogDao.insertEntry(1, System.currentTimeMillis(), "started", 99)).size());
    }

    @Test
    public void loggingSwitchedOffStoresNothing() throws Exception {
        // commit writes before anything is queued, so the switch is off when the queue reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_log_notifications", false).commit();
        ServiceEventQueue queue = ServiceEventQueue.getInstance();
        queue.enqueueInfoEvent(1, "Monitoring started");
        // Used only to wait until the queued event is handled; its answer does not matter here.
        clearSim(5);
        assertEquals(0L, (long) (Long) LogDao.queryEntries("ID > 0", null, null).third);
    }

    @Test
    public void quietHoursAndDoNotDisturbSuppressEvents() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        long now = System.currentTimeMillis(), hour = 3600_000L;
        // The window runs from one hour back to one hour ahead, so now lies inside it.
        prefs.edit().putLong("pref_quite_hours_from", now - hour).putLong("pref_quite_hours_to", now + hour).commit();
        assertTrue(NoServiceSettings.isInQuietHours(app));
        // Inside quiet hours no check is due, whatever the time of the last one.
        assertFalse(NoServiceSettings.shouldCheckSignal(app));
        // Window moved ahead, now outside it: notifications are not suppressed.
        prefs.edit().putLong("pref_quite_hours_from", now + hour).putLong("pref_quite_hours_to", now + 2 * hour).commit();
        assertFalse(NoServiceSettings.isNotificationsSuppressed(app));
        // The window covers now again, but with the switch off quiet hours do not apply.
        prefs.edit().putBoolean("pref_quite_hours", false).putLong("pref_quite_hours_from", now - hour).commit();
        assertFalse(NoServiceSettings.isInQuietHours(app));

        // the wake-up check runs once the screen-off interval (15 min) has passed since the last one
        long elapsed = SystemClock.elapsedRealtime();
        // Uptime clock: 16 minutes since the last check is past the 15-minute interval.
        prefs.edit().putLong("quanovex.biz.noservice.last.signal.check.timestamp", elapsed - 16 * 60_000L).commit();
        assertTrue(NoServiceSettings.shouldCheckSignal(app));
        // 0 minutes since the last check: not due.
        prefs.edit().putLong("quanovex.biz.noservice.last.signal.check.timestamp", elapsed).commit();
        assertFalse(NoServiceSettings.shouldCheckSignal(app));
        // after a reboot the stored uptime of the last check lies ahead of the clock
        prefs.edit().putLong("quanovex.biz.noservice.last.signal.check.timestamp", elapsed + 60 * 60_000L).commit();
        assertTrue(NoServiceSettings.shouldCheckSignal(app));

        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // Policy access is granted in the shadow so that setInterruptionFilter is allowed.
        Shadows.shadowOf(manager).setNotificationPolicyAccessGranted(true);
        // INTERRUPTION_FILTER_NONE lets nothing through, which counts as suppressed.
        manager.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_NONE);
        assertTrue(NoServiceSettings.isNotificationsSuppressed(app));
    }

    @Test
    public void exportFilterSelectsSimsEventsAndDates() {
        long now = System.currentTimeMillis();
        LogDao.insertEntry(2, now, "lost sim 1", 0);
        LogDao.insertEntry(7, now, "no signal at start sim 1", 0);
        // Type 6 on slot 1, whose SIM is not selected, is left out.
        LogDao.insertEntry(6, now, "low sim 2", 1);
        LogDao.insertEntry(1, now, "started", 99);
        // Ten days old, outside last week, so it is left out.
        LogDao.insertEntry(2, now - TimeUnit.DAYS.toMillis(10), "old loss sim 1", 0);

        LogRecord.SimSlot sim1 = new LogRecord.SimSlot(0, 4);
        sim1.setSelected(true);
        LogRecord.ExportEvent lost = new LogRecord.ExportEvent(LogRecord.EventType.SIGNAL_LOST);
        lost.setSelected(true);
        LogRecord.ExportEvent info = new LogRecord.ExportEvent(LogRecord.EventType.INFO);
        info.setSelected(true);
        LogRecord.DateRangeFilter week = new LogRecord.DateRangeFilter(LogRecord.DateRangeFilter.Type.LAST_WEEK);
        week.setSelected(true);
        LogExportConfig config = new LogExportConfig();
        config.setSimSlots(new ArrayList<>(Arrays.asList(sim1, new LogRecord.SimSlot(1, 1))));
        config.setEvents(new ArrayList<>(Arrays.asList(lost, info)));
        config.setDateRangeFilters(new ArrayList<>(Arrays.asList(week)));

        ArrayList<LogRecord> rows = LogDao.exportEntries(config);
        // Per the test: the loss and type 7 on slot 0 count as SIGNAL_LOST, and the info row under
        // 99 comes through though no SIM 99 is selected.
        assertEquals(3, rows.size());
        assertEquals("lost sim 1", rows.get(0).getMessage());
        assertEquals("no signal at start sim 1", rows.get(1).getMessage());
        assertEquals("started", rows.get(2).getMessage());
        assertEquals(3, LogDao.countExportEntries(config));

        // With no event type selected nothing is exported, though a SIM and a date range still
        // are.
        lost.setSelected(false);
        info.setSelected(false);
        assertEquals(0, LogDao.countExportEntries(config));
    }
}
