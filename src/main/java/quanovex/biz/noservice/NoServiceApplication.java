package quanovex.biz.noservice;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.format.DateUtils;

import com.sylevel.billing.BillingManager;

import ads.RewardedAdManager;
import app.cell.CellLocationRepositoryImpl;
import app.cell.CellRepository;
import app.eventqueue.ServiceEventQueue;
import app.log.LogDbHelper;
import app.rating.RatingPrefs;
import battery.BatteryLowReceiver;
import connectivity.ConnectivityUtil;
import quanovex.biz.noservice.settings.theme.ThemeHelper;

/**
 * The application: holds the billing manager, opens the log database and the event queue, applies the stored theme,
 * counts the launch for the rating prompt and listens for the battery recovering (BatteryLowReceiver).
 */
public class NoServiceApplication extends Application {
    private BillingManager billingManager;
    private PowerManager.WakeLock wakeLock;
    private final RewardedAdManager rewardedAdManager = new RewardedAdManager();
    private Activity currentActivity;
    private CellRepository cellRepository;

    @Override
    public void onCreate() {
        super.onCreate();
        billingManager = new BillingManager(this);
        // Applied before any activity is created, so the first screen already uses the stored
        // theme.
        ThemeHelper.applyStoredTheme(this);
        LogDbHelper.init(this);
        ServiceEventQueue.init(this);
        RatingPrefs.incrementLaunchCount(this);
        registerActivityLifecycleCallbacks(new CurrentActivityTracker());
        // Registered in code, so it only hears battery-okay while the process runs. It is never
        // unregistered, so it lasts as long as the process.
        registerReceiver(new BatteryLowReceiver(), new IntentFilter(Intent.ACTION_BATTERY_OKAY));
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
        // create returns null when the clip can't be prepared; then nothing plays.
        if (player == null) return;
        // Each call gets its own player, which frees itself once the clip ends.
        player.setOnCompletionListener(MediaPlayer::release);
        player.start();
    }

    /** Keeps the CPU awake for a wake-up signal check, at most a minute; recordSignalCheck releases it. */
    public void acquireWakeLock() {
        if (wakeLock == null) {
            wakeLock = ((PowerManager) getSystemService(POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "NoService:signalCheck");
            // Not reference counted: repeated acquires need only one release, and the lock drops
            // by itself after a minute even without one.
            wakeLock.setReferenceCounted(false);
        }
        // Asked for by name, with the one-minute limit in milliseconds.
        wakeLock.acquire(DateUtils.MINUTE_IN_MILLIS);
    }

    /** A signal check is done: the wake lock taken for it is let go. */
    public void recordSignalCheck() {
        // Does nothing when no check took the lock or its minute has already run out.
        if (wakeLock != null && wakeLock.isHeld()) wakeLock.release();
    }

    public RewardedAdManager rewardedAdManager() {
        return rewardedAdManager;
    }

    public void logEvent(String category, String action, String label) {
        BillingFacade.logEvent(category, action, label);
    }

    public void trackEvent(String category, String action, String label) {
        BillingFacade.logEvent(category, action, label);
    }

    /** The activity in the foreground, or null. */
    public Activity getCurrentActivity() {
        return currentActivity;
    }

    private class CurrentActivityTracker implements ActivityLifecycleCallbacks {
        @Override public void onActivityResumed(Activity activity) { currentActivity = activity; }
        /**
         * Only the tracked activity clears it, so a late pause of another screen doesn't clear the
         * current one.
         */
        @Override public void onActivityPaused(Activity activity) { if (currentActivity == activity) currentActivity = null; }
        @Override public void onActivityCreated(Activity activity, Bundle state) { }
        @Override public void onActivityStarted(Activity activity) { }
        @Override public void onActivityStopped(Activity activity) { }
        @Override public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
        @Override public void onActivityDestroyed(Activity activity) { }
    }

    /** The cell API client for the cell towers screen, pointed at the cell_api_url setting. */
    public CellRepository getCellRepository() {
        // Built on first use and reused after that.
        if (cellRepository == null) {
            // Connectivity is asked through the lambda whenever the repository needs it, not once
            // here.
            cellRepository = new CellLocationRepositoryImpl(() -> ConnectivityUtil.isConnected(this),
                    getString(R.string.feedback_app_token), getPackageName());
            cellRepository.setBaseUrl(getString(R.string.cell_api_url));
        }
        return cellRepository;
    }
}
