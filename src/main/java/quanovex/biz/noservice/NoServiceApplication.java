package quanovex.biz.noservice;

import android.app.Application;
import android.media.MediaPlayer;

import app.eventqueue.ServiceEventQueue;
import app.log.LogDbHelper;
import app.rating.SignalNotificationManager;
import quanovex.biz.noservice.settings.theme.ThemeHelper;

/**
 * The application: opens the log database and the event queue, applies the stored theme and
 * counts the launch for the rating prompt.
 */
public class NoServiceApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        ThemeHelper.applyStoredTheme(this);
        LogDbHelper.init(this);
        ServiceEventQueue.init(this);
        SignalNotificationManager.incrementLaunchCount(this);
    }

    /** Plays a voice clip from res/raw. */
    public void speak(int rawRes) {
        MediaPlayer player = MediaPlayer.create(this, rawRes);
        if (player == null) return;
        player.setOnCompletionListener(MediaPlayer::release);
        player.start();
    }
}
