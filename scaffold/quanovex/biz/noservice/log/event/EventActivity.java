package quanovex.biz.noservice.log.event;

import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

/**
 * TEMPORARY SCAFFOLD, not app code: holds the place of the first-commit
 * src/main/java/quanovex/biz/noservice/log/event/EventActivity.kt, which is not in the build yet,
 * so that app/notify/SignalNotifier.kt (which builds its intent) compiles. Delete this file when
 * EventActivity.kt leaves the pom exclude list (the build then fails on the duplicate).
 */
public class EventActivity extends AppCompatActivity {
    public static Intent createIntent(Context context, long eventId, int flags) {
        return new Intent(context, EventActivity.class);
    }
}
