package quanovex.biz.noservice.settings.notification;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import connectivity.ConnectivityUtil;
import quanovex.biz.noservice.BaseActivity;
import quanovex.biz.noservice.R;

/**
 * The monitoring notification's style is the importance of its channel: the screen shows it and
 * opens the system settings of that channel, where the user changes it.
 */
public class ServiceNotificationStyleActivity extends BaseActivity {

    public static void launch(Context context) {
        context.startActivity(new Intent(context, ServiceNotificationStyleActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_notification_style);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Non-null only because the toolbar was made the action bar on the line before; swapping
        // the two lines throws.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The system screen is addressed by package and channel id together, so this id must be
        // the one the monitoring notification is posted on, or the user lands on another channel
        // or on none.
        findViewById(R.id.open_channel_settings).setOnClickListener(v -> startActivity(
                new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS)
                        .putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName())
                        .putExtra(Settings.EXTRA_CHANNEL_ID, ConnectivityUtil.SERVICE_NOTIFICATION_CHANNEL_ID)));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read again on each return, as the user may have changed it in the system settings.
        TextView style = findViewById(R.id.style_name);
        // The name reflects the channel importance as the system holds it at this moment, not a
        // value stored by the app.
        style.setText(ConnectivityUtil.getNotificationStyleName(this));
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up only closes this screen and returns true, so it goes back to whatever launched it
        // rather than to a fixed parent.
        finish();
        return true;
    }
}
