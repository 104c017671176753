package quanovex.biz.noservice;

import android.app.Application;
import android.media.MediaPlayer;
import android.os.PowerManager;

import com.sylevel.billing.BillingManager;

import app.eventqueue.ServiceEventQueue;
import app.log.LogDbHelper;
import app.rating.SignalNotificationManager;
import quanovex.biz.noservice.settings.theme.ThemeHelper;

/**
 * The application: holds the billing manager, opens the log database and the event queue, applies the stored theme and
 * counts the launch for the rating prompt.
 */
public class NoServiceApplication extends Application {
    private BillingManager billingManager;

    @Override
    public void onCreate() {
        super.onCreate();
        billingManager = new BillingManager(this);
        ThemeHelper.applyStoredTheme(this);
        LogDbHelper.init(this);
        ServiceEventQueue.init(this);
        SignalNotificationManager.incrementLaunchCount(this);
    }

    public BillingManager getBillingManager() {
        return billingManager;
    }

    /** Reloads the billing state; the open screens get their billing refresh. */
    public void refresh() {
        billingManager.refresh();
    }

    /** Plays a voice clip from res/raw. */
    public void speak(int rawRes) {
        MediaPlayer player = MediaPlayer.create(this, rawRes);
        if (player == null) return;
        player.setOnCompletionListener(MediaPlayer::release);
        player.start();
    }

    private PowerManager.WakeLock wakeLock;

    /** Keeps the CPU awake for a wake-up signal check, at most a minute; recordSignalCheck releases it. */
    public void acquireWakeLock() {
        if (wakeLock == null) {
            wakeLock = ((PowerManager) getSystemService(POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "NoService:signalCheck");
            wakeLock.setReferenceCounted(false);
        }
        wakeLock.acquire(60_000L);
    }

    /** A signal check is done: the wake lock taken for it is let go. */
    public void recordSignalCheck() {
        if (wakeLock != null && wakeLock.isHeld()) wakeLock.release();
    }
}
