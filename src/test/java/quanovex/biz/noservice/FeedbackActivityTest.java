package quanovex.biz.noservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.storage.FeedbackDatabaseHelper;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> received = new CopyOnWriteArrayList<>();
    private HttpServer server;

    /** A server on the loopback port of the app's feedback_url setting, answering with the given status. */
    private void startServer(int status) throws Exception {
        // The port comes from the app's own feedback_url, so the app's request lands on this
        // server; that URL must point to loopback.
        int port = URI.create(context.getString(R.string.feedback_url)).getPort();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/v1/feedback", exchange -> {
            // Header and body go into one "package body" string, so a test checks both.
            received.add(exchange.getRequestHeaders().getFirst("X-Package") + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // The reply body repeats the HTTP status.
            byte[] out = ("{\"status\":" + status + ",\"data\":{}}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        // stop(0) frees the port at once, so the next test can bind it again.
        if (server != null) server.stop(0);
    }

    private FeedbackActivity fillAndSend(String contact, String message) {
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.contact_input)).setText(contact);
        ((EditText) activity.findViewById(R.id.message_input)).setText(message);
        send(activity);
        return activity;
    }

    private static void send(FeedbackActivity activity) {
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_send, 0);
        // Runs the main-thread work the send has posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the status dialog after the progress dialog and returns its message. */
    private String awaitStatus() throws InterruptedException {
        String sending = context.getString(R.string.sending);
        // Up to 200 rounds of 50 ms, about 10 seconds; the reply arrives off the main thread, so
        // the loop alternates idling the main looper and sleeping.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            TextView message = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(android.R.id.message);
            // The progress dialog shows the sending text; the first other message is the status.
            if (message != null && !sending.contentEquals(message.getText())) return message.getText().toString();
            Thread.sleep(50);
        }
        throw new AssertionError("no status dialog");
    }

    /** FEEDBACK rows as "text:isSend". */
    private String storedRows() {
        SQLiteDatabase db = new FeedbackDatabaseHelper(context).getReadableDatabase();
        StringBuilder rows = new StringBuilder();
        try (Cursor cursor = db.rawQuery("SELECT FEEDBACK_TEXT, IS_SEND FROM FEEDBACK ORDER BY ID", null)) {
            while (cursor.moveToNext()) rows.append(cursor.getString(0)).append(':').append(cursor.getInt(1)).append(' ');
        }
        db.close();
        return rows.toString().trim();
    }

    @Test
    public void sendStoresReportSendsItAndMarksItSent() throws Exception {
        startServer(200);
        FeedbackActivity activity = fillAndSend("user@example.org", "No service at home");

        assertEquals(context.getString(R.string.feedback_sent), awaitStatus());
        // IS_SEND turns 1 only after the 200 reply.
        assertEquals("No service at home:1", storedRows());
        assertEquals(1, received.size());
        // The X-Package header carries the package name.
        assertTrue(received.get(0).startsWith(context.getPackageName() + " "));
        // The JSON report follows the first space.
        JSONObject report = new JSONObject(received.get(0).substring(received.get(0).indexOf(' ') + 1));
        assertEquals("user@example.org", report.getString("feedbackEmail"));
        assertEquals("No service at home", report.getString("feedbackText"));

        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void invalidFormShowsErrorsAndStoresNothing() throws Exception {
        startServer(200);
        FeedbackActivity activity = fillAndSend("not an address", "");

        assertEquals(context.getString(R.string.feedback_contact_invalid), ((EditText) activity.findViewById(R.id.contact_input)).getError().toString());
        assertEquals(context.getString(R.string.feedback_message_empty), ((EditText) activity.findViewById(R.id.message_input)).getError().toString());
        // Validation stops the send before anything is stored or sent.
        assertEquals("", storedRows());
        assertTrue(received.isEmpty());
    }

    @Test
    public void failedSendKeepsReportUnsentAndShowsError() throws Exception {
        startServer(500);
        FeedbackActivity activity = fillAndSend("user@example.org", "First");
        assertEquals(context.getString(R.string.feedback_not_sent), awaitStatus());
        // The report is stored before sending, so it stays with IS_SEND 0 after the 500.
        assertEquals("First:0", storedRows());
        assertEquals(1, received.size());

        // With the server down the next send fails too, and the earlier report is still unsent.
        server.stop(0);
        // Cleared so the @After step does not stop it a second time.
        server = null;
        // Dismissed so awaitStatus cannot pick up this old dialog, whose message is the same as
        // the next one's.
        ShadowDialog.getLatestDialog().dismiss();
        ((EditText) activity.findViewById(R.id.message_input)).setText("Second");
        send(activity);
        assertEquals(context.getString(R.string.feedback_not_sent), awaitStatus());
        assertEquals("First:0 Second:0", storedRows());
    }
}
