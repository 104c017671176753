package quanovex.biz.noservice.log.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

import app.core.BitmapSaveTask;
import app.eventqueue.ServiceEventQueue;
import app.log.LogDao;
import quanovex.biz.noservice.R;
import quanovex.biz.noservice.db.types.LogRecord;

import static quanovex.biz.noservice.log.list.LogActivityTest.await;
import static quanovex.biz.noservice.log.list.LogActivityTest.drainQueue;

/**
 * Robolectric runs the activities, dialogs, toasts and main looper on the JVM, so each step that
 * loads in the background is waited for with await or drainQueue.
 */
@RunWith(RobolectricTestRunner.class)
public class EventActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** A loss on SIM 1 with its details, stored as the monitor stores it; located when a location is given. */
    private long storeEvent(double... location) throws InterruptedException {
        ServiceEventQueue queue = ServiceEventQueue.getInstance();
        queue.enqueueServiceEvent(2, "No service on SIM 1", 0, 1, 13, 3, 0, null, false, true, false, false);
        drainQueue();
        // The newest row is taken as the event just enqueued, which holds only while nothing else
        // stores a row between the drain and this query.
        ArrayList<LogRecord> rows = (ArrayList<LogRecord>) LogDao.queryEntries("ID > 0", null, null).first;
        long id = rows.get(rows.size() - 1).getId();
        // A location needs two values, latitude then longitude; any further values are ignored.
        if (location.length > 0) queue.onLocationRetrieved(id, location[0], location[1]);
        // Drains again so the location is stored before the screen reads the event; otherwise the
        // screen could show it without a location.
        drainQueue();
        return id;
    }

    /** Opens the event as its notification does and waits until it shows. */
    private EventActivity open(long id) throws InterruptedException {
        Intent intent = EventActivity.Companion.createIntent(app, id, 0);
        EventActivity activity = Robolectric.buildActivity(EventActivity.class, intent).setup().get();
        // The event loads off the main thread, so checks made before the data layout shows would
        // see an empty screen.
        await(() -> activity.findViewById(R.id.layout_event_data).isShown());
        return activity;
    }

    /**
     * Each row reads as "title=subtitle", and a row without a subtitle reads as "title=null", as
     * in "No location=null".
     */
    private static ArrayList<String> titles(EventActivity activity) {
        ArrayList<String> titles = new ArrayList<>();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        for (EventItem item : ((EventAdapter) list.getAdapter()).getItems()) titles.add(item.title + "=" + item.subtitle);
        return titles;
    }

    @Test
    public void showsTheEventAndDeleteRemovesItWithTheDeletedResult() throws Exception {
        long id = storeEvent();
        EventActivity activity = open(id);
        assertEquals("No service on SIM 1", ((TextView) activity.findViewById(R.id.text_network_name)).getText().toString());
        // The row list is the failure message, so a missing row shows what was there instead.
        assertTrue(titles(activity).toString(), titles(activity).contains("Network=4G (LTE)"));
        assertTrue(titles(activity).contains("No location=null"));
        // the banner keeps its slot; the event's content gets the rest of the window
        assertTrue(activity.findViewById(R.id.layout_ad).isShown());
        assertTrue(((View) activity.findViewById(R.id.app_bar_layout).getParent()).getHeight() > 0);

        // Delete only asks first; nothing is removed until the dialog's positive button is
        // clicked.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.mi_delete));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The delete completes in the background, and the screen finishes only after that.
        await(activity::isFinishing);
        assertEquals(1001, shadowOf(activity).getResultCode());
        // The deleted row comes back in the result intent under this key, carrying the stored id.
        LogRecord deleted = (LogRecord) shadowOf(activity).getResultIntent().getSerializableExtra("com.sylevel.log.event.data");
        assertEquals(id, deleted.getId());
        assertNull(LogDao.getEntryWithDetails(id));
    }

    @Test
    public void deleteWhileTheEventLoadsDoesNothing() throws Exception {
        long id = storeEvent();
        CountDownLatch held = new CountDownLatch(1);
        // The latch holds the queue's load until released, so the screen is still loading when
        // Delete is selected.
        ServiceEventQueue.getInstance().loadEvents(events -> { try { held.await(); } catch (InterruptedException e) { } });
        EventActivity activity = Robolectric.buildActivity(EventActivity.class, EventActivity.Companion.createIntent(app, id, 0)).setup().get();
        // While nothing is loaded, Delete is still reported as handled but opens no dialog.
        assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(R.id.mi_delete)));
        assertNull(ShadowDialog.getLatestDialog());
        // Releasing the load must still bring the screen up, so the ignored delete left it intact.
        held.countDown();
        await(() -> activity.findViewById(R.id.layout_event_data).isShown());
    }

    @Test
    public void shareSendsTheMapPictureOrTheText() throws Exception {
        EventActivity located = open(storeEvent(48.8584, 2.2945));
        // Coordinates are shown with six decimals: 48.8584 becomes "48.858400".
        assertTrue(titles(located).contains("Event location=48.858400, 2.294500"));
        located.onOptionsItemSelected(new RoboMenuItem(R.id.mi_share));
        // The map picture is saved in the background, so the chooser starts later; the text-only
        // share further down starts at once.
        await(() -> shadowOf(located).peekNextStartedActivity() != null);
        // The started intent is a chooser, and the share itself is its EXTRA_INTENT.
        Intent share = shadowOf(located).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri picture = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("quanovex.biz.noservice.provider", picture.getAuthority());
        // The provider uri's last segment is the file's name in the app's external Pictures
        // folder.
        File file = new File(located.getExternalFilesDir("Pictures"), picture.getLastPathSegment());
        try (FileInputStream in = new FileInputStream(file)) {
            assertEquals(0x89, in.read()); // a PNG
        }
        // The text lists each row as its title, a line break and its subtitle.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Network\n4G (LTE)"));

        // the map row opens the full map screen, which shows the same place
        RecyclerView list = located.findViewById(R.id.recycler_view);
        // With a location, row 0 is the map row.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent mapIntent = shadowOf(located).getNextStartedActivity();
        EventMapActivity map = Robolectric.buildActivity(EventMapActivity.class, mapIntent).setup().get();
        assertEquals("No service on SIM 1", map.getSupportActionBar().getTitle().toString());
        assertTrue(map.findViewById(R.id.adFrame).isShown());
        assertTrue(map.findViewById(R.id.map).getHeight() > 0);

        // Without a location there is no picture, so the share holds text only and begins with the
        // event's name line.
        EventActivity plain = open(storeEvent());
        plain.onOptionsItemSelected(new RoboMenuItem(R.id.mi_share));
        Intent text = shadowOf(plain).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertNull(text.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(text.getStringExtra(Intent.EXTRA_TEXT).startsWith("No service on SIM 1\n"));
    }

    @Test
    public void aMissingEventClosesTheScreen() throws Exception {
        // No row has this id, so the load finds nothing.
        ActivityController<EventActivity> controller = Robolectric.buildActivity(EventActivity.class,
                EventActivity.Companion.createIntent(app, 4711, 0)).setup();
        await(controller.get()::isFinishing);
        assertEquals(app.getString(R.string.error_message), ShadowToast.getTextOfLatestToast());
        // With no intent at all there is no id, and the screen finishes during setup without any
        // wait.
        assertTrue(Robolectric.buildActivity(EventActivity.class).setup().get().isFinishing());
    }

    @Test
    public void aFailedPictureSaveIsReportedOnlyAsAFailure() throws Exception {
        ArrayList<String> calls = new ArrayList<>();
        // Nothing creates the "missing" folder, so the save cannot write its file.
        BitmapSaveTask task = new BitmapSaveTask(app, new File(app.getCacheDir(), "missing/event.png").getPath(),
                Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), Bitmap.CompressFormat.PNG);
        task.setResultListener(new BitmapSaveTask.ResultListener() {
            public void onSuccess(String path) { calls.add("saved"); }
            public void onError(String errorMessage) { calls.add("failed"); }
        });
        task.execute();
        await(() -> !calls.isEmpty());
        // The first callback may come from another thread; idling afterwards lets a second
        // callback arrive before the list is checked.
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one call: a failed save is never followed by a success.
        assertEquals("[failed]", calls.toString());
    }
}
