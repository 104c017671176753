package quanovex.biz.noservice;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.sylevel.feedback.ui.feedback.data.FeedbackProperties;

import feedback.ui.FeedbackFragment;

/** Hosts the feedback form; sending it or leaving it closes the screen. */
public class FeedbackActivity extends AppCompatActivity implements FeedbackFragment.FeedbackCallback {

    public static void start(Context context) {
        context.startActivity(new Intent(context, FeedbackActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the fragment manager restores the form, so a new one is created only on
        // first start.
        FeedbackFragment fragment = (FeedbackFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
        if (fragment == null) {
            fragment = FeedbackFragment.companion.create(new FeedbackProperties(0, 0, 0, 0, true,
                    getString(R.string.feedback_vendor_name), getString(R.string.privacy_policy_url),
                    getString(R.string.feedback_app_token)));
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
        }
        // Set on every create, including when the fragment was restored, so the callback points at
        // this activity instance.
        fragment.setCallback(this);
    }

    @Override
    public float getRating() {
        // Uses the callback interface's default rating.
        return FeedbackFragment.FeedbackCallback.Defaults.getRating(this);
    }

    @Override
    public void onConfirmed() {
        finish();
    }

    @Override
    public void onDismissed() {
        finish();
    }
}
