package quanovex.biz.noservice.log.export;

import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

/**
 * TEMPORARY SCAFFOLD, not app code: holds the place of the first-commit LogExportActivity.kt (export
 * wizard, issue 9), which is not in the build yet, so that MainActivity compiles. Not in the
 * manifest. Delete this file when the real screen leaves the pom exclude list.
 */
public class LogExportActivity extends AppCompatActivity {
    public static void start(Context context) {
        context.startActivity(new Intent(context, LogExportActivity.class));
    }
}
