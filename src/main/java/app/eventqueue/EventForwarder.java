package app.eventqueue;

import android.app.Application;
import android.os.Bundle;
import android.os.Message;

import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.core.EventNotifier;

/**
 * Serialises event reports through one worker thread, handing each to EventNotifier in arrival
 * order.
 */
class EventForwarder {
    private final Application application;
    private final LinkedList pending = new LinkedList<>();
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private boolean busy = false;

    EventForwarder(Application application) {
        this.application = application;
    }

    // Hands the next queued message to the worker unless one is already being processed.
    private void dispatchNext() {
        // The lock is on the class, so all EventForwarder instances share it.
        synchronized (EventForwarder.class) {
            if (pending.isEmpty() || busy) return;
            // Marked busy before the message is handed off, which keeps at most one message in
            // flight.
            busy = true;
            Message msg = (Message) pending.poll();
            if (msg != null) {
                worker.execute(() -> handleMessage(msg));
            } else {
                busy = false;
            }
        }
    }

    private void handleMessage(Message msg) {
        processMessage(msg);
    }

    private void processMessage(Message msg) {
        Bundle b = msg.getData();
        long timestamp = b.getLong("extra_event_timestamp");
        int type = b.getInt("extra_event_type");
        String message = b.getString("extra_event_message");
        // Key names differ from those in EventDispatcher, so bundles from the two classes cannot
        // be mixed.
        String appPackageName = b.getString("extra_remote_message_app_data");
        String phoneNumber = b.getString("extra_phone_number");

        // Messages that are null or empty are not reported, but the queue still moves on.
        if (message != null && !message.isEmpty()) {
            EventNotifier.reportEvent(
                    application,
                    timestamp,
                    type,
                    message,
                    appPackageName,
                    phoneNumber
            );
        }

        try {
            msg.recycle();
        } catch (IllegalStateException ignored) {
        }

        // Resetting busy before dispatchNext lets the next pending message start.
        busy = false;
        dispatchNext();
    }


    void enqueue(long timestamp, int messageType, String message, String appPackageName, String phoneNumber) {
        if (worker.isShutdown()) return;

        Message msg = Message.obtain();
        Bundle b = new Bundle();
        b.putLong("extra_event_timestamp", timestamp);
        b.putInt("extra_event_type", messageType);
        b.putString("extra_event_message", message);
        b.putString("extra_remote_message_app_data", appPackageName);
        b.putString("extra_phone_number", phoneNumber);
        msg.setData(b);

        synchronized (EventForwarder.class) { pending.add(msg); }
        dispatchNext();
    }
}
