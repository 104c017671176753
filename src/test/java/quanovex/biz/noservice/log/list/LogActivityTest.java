package quanovex.biz.noservice.log.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.MenuItem;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.eventqueue.ServiceEventQueue;
import app.log.LogDao;
import quanovex.biz.noservice.R;
import quanovex.biz.noservice.db.types.LogRecord;
import quanovex.biz.noservice.log.event.EventActivity;
import quanovex.biz.noservice.service.SimCardInfo;

/**
 * Each test stores its events through the shared ServiceEventQueue and reads them back through the
 * log screen, so every check waits for the queue and the list to catch up.
 */
@RunWith(RobolectricTestRunner.class)
public class LogActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Waits until the queue has run everything queued so far (a clear of an empty slot runs after it). */
    public static void drainQueue() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // Any of the three outcomes ends the wait, because only the fact that the clear ran
        // matters, not what it found.
        ServiceEventQueue.getInstance().clearSimLog(98, new ServiceEventQueue.OperationCallback() {
            public void onNone() { done.countDown(); }
            public void onDeleted() { done.countDown(); }
            public void onError() { done.countDown(); }
        });
        // The 10 s bound makes a stuck queue fail the test instead of hanging it.
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    /**
     * Polls up to 250 times, 20 ms apart (about 5 s), and idles the main looper on each pass so
     * results posted back from other threads reach the views.
     */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checked once more after the loop, so running out of time fails here with the condition
        // still false.
        assertTrue(condition.getAsBoolean());
    }

    private static SimCardInfo sim(int slot) {
        Parcel parcel = Parcel.obtain();
        // The parcel holds slot + 1 and then slot; slot 1 gives 2, 1.
        parcel.writeInt(slot + 1);
        parcel.writeInt(slot);
        // Rewinds to the start so createFromParcel reads the two ints just written instead of
        // starting past them.
        parcel.setDataPosition(0);
        return SimCardInfo.CREATOR.createFromParcel(parcel);
    }

    /** Two SIMs' events stored the way the monitor stores them, and the log opened as the main screen opens it. */
    private LogActivity openLog() throws InterruptedException {
        ServiceEventQueue queue = ServiceEventQueue.getInstance();
        queue.enqueueEventWithSim(2, "No service on SIM 1", 0, 1, null, false, false, false, false);
        queue.enqueueEventWithSim(5, "Service restored on SIM 1", 0, 1, null, false, false, false, false);
        // Slot 0 gets two events (types 2 and 5) and slot 1 gets one (type 6), so the first tab
        // shows 2 rows and the second shows 1.
        queue.enqueueEventWithSim(6, "Low signal on SIM 2", 1, 2, null, false, false, false, false);
        drainQueue();
        ArrayList<SimCardInfo> sims = new ArrayList<>();
        sims.add(sim(0));
        sims.add(sim(1));
        Intent intent = new Intent(app, LogActivity.class).putParcelableArrayListExtra(LogActivity.EXTRA_SIM_INFO, sims);
        LogActivity activity = Robolectric.buildActivity(LogActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.list_view);
        // The list fills asynchronously; 2 is the count for slot 0, the tab that opens first.
        await(() -> list.getAdapter().getCount() == 2);
        return activity;
    }

    private static String message(ListView list, int position) {
        return ((LogRecord) list.getAdapter().getItem(position)).getMessage();
    }

    @Test
    public void listsEachSimsEventsOpensOneAndDropsItWhenDeleted() throws Exception {
        LogActivity activity = openLog();
        ListView list = activity.findViewById(R.id.list_view);
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        assertEquals(2, tabs.getTabCount());
        assertEquals("SIM 1", tabs.getTabAt(0).getText().toString());
        // Newest first: the restore was queued after the loss, so it sits at position 0.
        assertEquals("Service restored on SIM 1", message(list, 0));
        assertEquals("No service on SIM 1", message(list, 1));

        // The record is read before the click because it is removed from the list once the result
        // comes back.
        LogRecord lost = (LogRecord) list.getAdapter().getItem(1);
        list.performItemClick(null, 1, 0);
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(EventActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(lost.getId(), started.getLongExtra("com.sylevel.log.event.id", -1));
        // Result code 1001 with the record as data makes the list drop that row, so the count goes
        // from 2 to 1.
        shadowOf(activity).receiveResult(started, 1001, new Intent().putExtra("com.sylevel.log.event.data", lost));
        assertEquals(1, list.getAdapter().getCount());

        // Selecting another tab reloads the list for that SIM asynchronously, so the check has to
        // wait.
        tabs.getTabAt(1).select();
        await(() -> list.getAdapter().getCount() == 1 && message(list, 0).equals("Low signal on SIM 2"));
    }

    @Test
    public void clearingASimsLogEmptiesItsTabOnly() throws Exception {
        LogCleanerService cleaner = Robolectric.setupService(LogCleanerService.class);
        // The activity binds to LogCleanerService; binding to this instance lets the test read
        // cleaner.getState().
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, LogCleanerService.class), cleaner.onBind(null));
        // An app event, not a SIM event, so it lands in the separate app tab.
        ServiceEventQueue.getInstance().enqueueInfoEvent(1, "Monitoring started");
        LogActivity activity = openLog();
        // Lets the bind to the cleaner finish before the clear menu item is used.
        shadowOf(Looper.getMainLooper()).idle();
        MenuItem clear = new RoboMenuItem(R.id.mi_clear_log);
        activity.onOptionsItemSelected(clear);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        ListView list = activity.findViewById(R.id.list_view);
        await(() -> list.getAdapter().getCount() == 0);
        assertEquals(LogCleanerService.CleanState.Cleared, cleaner.getState());
        // Of 4 rows (2 for SIM 1, 1 for SIM 2, 1 app event), clearing SIM 1 leaves 2.
        assertEquals(2L, (long) (Long) LogDao.queryEntries("ID > 0", null, null).third);

        // a SIM with nothing left: nothing to clear
        activity.onOptionsItemSelected(clear);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A second clear of the same SIM finds nothing and ends in NoActionRequired, not Cleared.
        await(() -> cleaner.getState() == LogCleanerService.CleanState.NoActionRequired);

        // the app's own events (slot 99) have their own tab, cleared alone
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        // The app tab comes after the two SIM tabs, at index 2.
        assertEquals("App", tabs.getTabAt(2).getText().toString());
        tabs.getTabAt(2).select();
        await(() -> list.getAdapter().getCount() == 1 && message(list, 0).equals("Monitoring started"));
        activity.onOptionsItemSelected(clear);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> list.getAdapter().getCount() == 0);
        assertEquals(1L, (long) (Long) LogDao.queryEntries("ID > 0", null, null).third); // SIM 2's row stays
    }

    @Test
    public void withoutTheSimListTheTabsAreTheLoggedSims() throws Exception {
        ServiceEventQueue.getInstance().enqueueEventWithSim(2, "No service on SIM 2", 1, 2, null, false, false, false, false);
        drainQueue();
        // Without the SIM list extra the tabs come from the slots found in the log. Only SIM 2 has
        // a row, so its tab is first.
        Intent intent = new Intent(app, LogActivity.class).putExtra(LogActivity.EXTRA_FROM_NOTIFICATION, true);
        LogActivity activity = Robolectric.buildActivity(LogActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.list_view);
        await(() -> list.getAdapter().getCount() == 1);
        assertEquals("SIM 2", ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(0).getText().toString());

        // Opened from a notification, Up starts MainActivity and finishes the log instead of just
        // going back.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertEquals("quanovex.biz.noservice.MainActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
