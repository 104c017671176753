package app.eventqueue;

import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.format.DateUtils;

import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.notify.SignalNotifier;

/**
 * Queues event bundles and handles them one at a time on a single worker thread, then posts the
 * matching notifier call to the main thread.
 */
class EventDispatcher {
    private final Application application;
    private final SignalNotifier reporter;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final LinkedList pending = new LinkedList<>();
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private boolean busy = false;

    EventDispatcher(Application application) {
        this.application = application;
        this.reporter = new SignalNotifier(application);
    }

    // Hands the next queued message to the worker unless one is already being processed.
    private void dispatchNext() {
        // The class-wide lock guards the queue and busy flag; every EventDispatcher instance
        // shares it.
        synchronized (EventDispatcher.class) {
            if (pending.isEmpty() || busy) return;
            // Set before polling so a concurrent enqueue cannot start a second message while this
            // one runs.
            busy = true;
            Message msg = (Message) pending.poll();
            if (msg != null) {
                worker.execute(() -> handleMessage(msg));
            } else {
                // Clears the flag again when poll returns null, so later enqueues are not blocked.
                busy = false;
            }
        }
    }

    private void handleMessage(final Message msg) {
        processMessage(msg);
    }

    private void routeSignalLost(String time, String message, long id) {
        reporter.onSignalLost(time, message, id);
    }

    private void routeSignalRestored(String time, String message, long id) {
        reporter.onSignalRestored(time, message, id);
    }

    private void routeSignalLow(String time, String message, long id) {
        reporter.onSignalLow(time, message, id);
    }

    // Events are dropped while a call is active; other types than 2, 5 and 6 are ignored.
    private void dispatchEvent(boolean hasActiveCall, int type, long timestamp, String message, long id) {
        // Returns before formatting the time, so nothing is posted for events raised during a
        // call.
        if (hasActiveCall) return;
        // Formats in the application's locale with date, year and time all shown.
        String time = DateUtils.formatDateTime(
                application,
                timestamp,
                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE
        );

        switch (type) {
            case 2:
                // Notifier calls run on the main looper, not on the worker thread.
                mainHandler.post(() -> routeSignalLost(time, message, id));
                break;
            case 5:
                mainHandler.post(() -> routeSignalRestored(time, message, id));
                break;
            case 6:
                mainHandler.post(() -> routeSignalLow(time, message, id));
                break;
        }
    }

    private void processMessage(final Message msg) {
        Bundle b = msg.getData();
        long id = b.getLong("extra_event_id");
        int type = b.getInt("extra_event_type");
        long timestamp = b.getLong("extra_event_time_stamp");
        String message = b.getString("extra_event_message");
        boolean hasActiveCall = b.getBoolean("extra_has_active_calls");

        // Null or empty messages skip dispatch but still recycle and release the queue below.
        if (message != null && !message.isEmpty()) {
            dispatchEvent(hasActiveCall, type, timestamp, message, id);
        }

        try {
            msg.recycle();
        } catch (IllegalStateException ignored) {
        }

        // Cleared outside the lock, then dispatchNext takes the lock again to start the next
        // queued message.
        busy = false;
        dispatchNext();
    }

    public void enqueue(boolean hasActiveCallsNow, long id, int type, long timestamp, String message) {
        // After the worker shuts down, new events are dropped instead of being queued.
        if (worker.isShutdown()) return;

        // Data travels in a Bundle under fixed keys that processMessage reads back.
        Message msg = Message.obtain();
        Bundle b = new Bundle();
        b.putLong("extra_event_id", id);
        b.putInt("extra_event_type", type);
        b.putLong("extra_event_time_stamp", timestamp);
        b.putString("extra_event_message", message);
        b.putBoolean("extra_has_active_calls", hasActiveCallsNow);
        msg.setData(b);

        synchronized (EventDispatcher.class) { pending.add(msg); }
        dispatchNext();
    }
}
