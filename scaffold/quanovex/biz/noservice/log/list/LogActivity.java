package quanovex.biz.noservice.log.list;

import androidx.appcompat.app.AppCompatActivity;

/**
 * TEMPORARY SCAFFOLD, not app code: holds the place of the missing log list screen
 * quanovex.biz.noservice.log.list.LogActivity so that app/notify/ServiceNotification.java (whose
 * "Logs" action opens it) compiles. Delete this file when the real LogActivity is written.
 */
public class LogActivity extends AppCompatActivity {
}
