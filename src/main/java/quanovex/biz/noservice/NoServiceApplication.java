package quanovex.biz.noservice;

import android.app.Application;
import android.media.MediaPlayer;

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
