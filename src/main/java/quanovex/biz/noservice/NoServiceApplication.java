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
        registerActivityLifecycleCallbacks(new CurrentActivityTracker());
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

    private final ads.RewardedAdManager rewardedAdManager = new ads.RewardedAdManager();
    private android.app.Activity currentActivity;

    public ads.RewardedAdManager rewardedAdManager() {
        return rewardedAdManager;
    }

    public void logEvent(String category, String action, String label) {
        BillingFacade.logEvent(category, action, label);
    }

    public void trackEvent(String category, String action, String label) {
        BillingFacade.logEvent(category, action, label);
    }

    /** The activity in the foreground, or null. */
    public android.app.Activity getCurrentActivity() {
        return currentActivity;
    }

    private class CurrentActivityTracker implements ActivityLifecycleCallbacks {
        @Override public void onActivityResumed(android.app.Activity activity) { currentActivity = activity; }
        @Override public void onActivityPaused(android.app.Activity activity) { if (currentActivity == activity) currentActivity = null; }
        @Override public void onActivityCreated(android.app.Activity activity, android.os.Bundle state) { }
        @Override public void onActivityStarted(android.app.Activity activity) { }
        @Override public void onActivityStopped(android.app.Activity activity) { }
        @Override public void onActivitySaveInstanceState(android.app.Activity activity, android.os.Bundle state) { }
        @Override public void onActivityDestroyed(android.app.Activity activity) { }
    }

    private app.cell.CellRepository cellRepository;

    /** The cell API client for the cell towers screen, pointed at the cell_api_url setting. */
    public app.cell.CellRepository getCellRepository() {
        if (cellRepository == null) {
            cellRepository = new app.cell.CellLocationRepositoryImpl(() -> connectivity.ConnectivityUtil.isConnected(this),
                    getString(R.string.feedback_app_token), getPackageName());
            cellRepository.setBaseUrl(getString(R.string.cell_api_url));
        }
        return cellRepository;
    }
}
