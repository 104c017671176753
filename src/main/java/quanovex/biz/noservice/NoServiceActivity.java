package quanovex.biz.noservice;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The full-screen "no service" alert shown over the lock screen when the signal is lost.
 */
public class NoServiceActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setTextSize(24);
        // Without the eventDate extra, the string concatenation prints "null" on the second line.
        text.setText(getString(R.string.noservice_text) + "\n" + getIntent().getStringExtra("eventDate"));
        setContentView(text);
    }
}
