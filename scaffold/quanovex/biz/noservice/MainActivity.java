package quanovex.biz.noservice;

import androidx.appcompat.app.AppCompatActivity;

/**
 * TEMPORARY SCAFFOLD, not app code: holds the place of the first-commit
 * src/main/java/quanovex/biz/noservice/MainActivity.java, which is not in the build yet, so that
 * app/notify/SignalNotifier.kt (which names it as an intent target) compiles. Delete this file
 * when MainActivity.java leaves the pom exclude list (the build then fails on the duplicate).
 */
public class MainActivity extends AppCompatActivity {
}
