/*
 * Turns signal-lost, signal-low and signal-restored events into alerts for the user. When the
 * screen is on and unlocked and the notification type is 1 or 2, it posts a status notification on
 * the high or low channel. Otherwise it vibrates, plays a ringtone or a spoken clip, and for a
 * lost signal also shows a full-screen alert. Each alert is gated by its own preference. The
 * constructor registers the channels that the posting methods and the companion helpers refer to
 * by ID, so an instance must exist before those channels are used on API O and higher.
 */
package app.notify

import androidx.core.app.NotificationCompat
import androidx.core.app.TaskStackBuilder
import app.files.AndroidUtils
import app.core.PermissionUtil
import connectivity.ConnectivityUtil
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.media.Ringtone
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import androidx.preference.PreferenceManager
import quanovex.biz.noservice.MainActivity
import quanovex.biz.noservice.NoServiceActivity
import quanovex.biz.noservice.NoServiceApplication
import quanovex.biz.noservice.R
import quanovex.biz.noservice.log.event.EventActivity
import java.util.Locale
import java.util.Random
import java.util.Timer
import java.util.TimerTask

class SignalNotifier(private val context: Context) {
    /**
     * Default preferences are read on every event, so changes in settings take effect on the next
     * signal change without rebuilding this object.
     */
    private val prefs: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
    /**
     * With a safe cast a missing service leaves this null, and every notify and
     * createNotificationChannel call through it is then skipped silently.
     */
    private val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
    /**
     * Computed once at construction, so a change of device language only affects the spoken clips
     * after a new instance is created.
     */
    private val deviceLanguage = AndroidUtils.getDeviceLanguage(context).lowercase(Locale.US)
    /**
     * Supplies PendingIntent request codes and notification IDs for posts that have no positive
     * event ID.
     */
    private val random = Random()

    /**
     * Every channel is created without sound, so audible alerts come only from the ringtone and
     * speech methods. Registering an ID that already exists keeps the importance the user may have
     * changed.
     */
    init {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val highChannel = NotificationChannel("com.sylevel.noservice.signal.notifications.high", "High Priority Signal Notifications", NotificationManager.IMPORTANCE_HIGH)
            highChannel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            highChannel.setSound(null, null)
            notificationManager?.createNotificationChannel(highChannel)

            val lowChannel = NotificationChannel("com.sylevel.noservice.signal.notifications.low", "Low Priority Signal Notifications", NotificationManager.IMPORTANCE_DEFAULT)
            lowChannel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            lowChannel.setSound(null, null)
            notificationManager?.createNotificationChannel(lowChannel)

            // The lost-signal channel exists only from Q, which matches the only branch of
            // showScreenNotification that posts to it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val lostChannel = NotificationChannel("com.sylevel.noservice.notifications.signal.lost", "Signal Lost Notifications", NotificationManager.IMPORTANCE_HIGH)
                lostChannel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
                lostChannel.setSound(null, null)
                notificationManager?.createNotificationChannel(lostChannel)
            }
        }
    }

    /**
     * Picks the channel ID and the legacy priority from highPriority; the priority only matters
     * below O, where channels do not exist.
     */
    private fun showNotification(eventDate: String, eventText: String, eventId: Long, highPriority: Boolean, icon: Int) {
        val builder = NotificationCompat.Builder(context,
            if (highPriority) "com.sylevel.noservice.signal.notifications.high" else "com.sylevel.noservice.signal.notifications.low")
        builder.setPriority(if (highPriority) Notification.PRIORITY_HIGH else Notification.PRIORITY_DEFAULT) //set priority
        builder.setCategory("status")
        builder.setContentTitle(eventDate)
        builder.setContentText(eventText)
        builder.setSmallIcon(icon) //set icon
        builder.setAutoCancel(true)
        builder.setDefaults(NotificationCompat.DEFAULT_ALL)
        var flags = 0
        // Below R the flags stay 0, which creates a mutable PendingIntent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) flags = PendingIntent.FLAG_IMMUTABLE
        // A positive event ID opens that event's EventActivity with its parent stack behind it.
        // Any other ID opens MainActivity.
        if (eventId > 0) { //click action
            val intent = EventActivity.createIntent(context, eventId, Intent.FLAG_ACTIVITY_CLEAR_TOP)
            val stackBuilder = TaskStackBuilder.create(context)
            stackBuilder.addNextIntentWithParentStack(intent)
            // A random request code keeps each event's PendingIntent distinct, so a later
            // notification does not overwrite an earlier one's target.
            builder.setContentIntent(stackBuilder.getPendingIntent(random.nextInt(), flags))
        } else {
            val intent = Intent(context, MainActivity::class.java)
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            builder.setContentIntent(PendingIntent.getActivity(context, random.nextInt(), intent, flags))
        }
        // A Long event ID is cut to its low 32 bits, so 4294967297 becomes 1. cancelNotification
        // converts the same way, so the two IDs match, and a repeat of one event replaces its own
        // notification.
        val notificationId = if (eventId > 0) eventId.toInt() else random.nextInt()
        notificationManager?.notify(notificationId, builder.build())
    }

    // On Android >= 10 posts a full screen notification, on older versions starts the activity directly
    private fun showScreenNotification(eventDate: String, eventId: Long) {
        // Both checks must pass before anything is shown or started; the preference defaults to
        // on.
        if (!PermissionUtil.canUseFullScreenIntent(context)) return
        if (!prefs.getBoolean("pref_show_screen_notification", true)) return

        val activityIntent = Intent(context, NoServiceActivity::class.java)
        // NEW_TASK is required because the context may not be an Activity when startActivity is
        // called below Q.
        activityIntent.addFlags(
            Intent.FLAG_ACTIVITY_NEW_TASK or
                    Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT
        )
        activityIntent.putExtra("eventDate", eventDate)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val builder = NotificationCompat.Builder(context, "com.sylevel.noservice.notifications.signal.lost")
            builder.setPriority(Notification.PRIORITY_HIGH) //set priority
            builder.setCategory("status")
            builder.setContentTitle(eventDate)
            builder.setContentText(context.getString(R.string.noservice_text))
            builder.setSmallIcon(R.drawable.signal_lost) //set icon
            builder.setAutoCancel(true)

            //clicking on notification starts EventActivity
            val intent = EventActivity.createIntent(context, eventId, Intent.FLAG_ACTIVITY_CLEAR_TOP)
            val stackBuilder = TaskStackBuilder.create(context)
            stackBuilder.addNextIntentWithParentStack(intent)
            val flags = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) 0 else PendingIntent.FLAG_IMMUTABLE
            builder.setContentIntent(stackBuilder.getPendingIntent(random.nextInt(), flags))

            //occupy full screen
            val fullScreenFlags =
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) PendingIntent.FLAG_UPDATE_CURRENT
                else PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across calls and
            // refreshes its eventDate extra, so the full-screen activity always shows the latest
            // date.
            val fullScreenIntent = PendingIntent.getActivity(context, 0, activityIntent, fullScreenFlags)
            builder.setFullScreenIntent(fullScreenIntent, true)

            builder.setDefaults(NotificationCompat.DEFAULT_ALL)
            // A fixed ID means each new lost-signal alert replaces the previous one, and
            // cancelNotification for an event does not remove it.
            notificationManager?.notify(142013, builder.build())
        } else context.startActivity(activityIntent)
    }

    /**
     * True only when the screen is on and the device is unlocked. The on* handlers use it to
     * choose a status notification over sound, voice and vibration.
     */
    private fun isNotifiable(): Boolean {
        return AndroidUtils.isScreenOn(context) && !AndroidUtils.isDeviceLocked(context)
    }

    /**
     * Plays only when enabled; the default is off.
     */
    private fun playSignalSound() {
        if (!prefs.getBoolean("pref_play_sound", false)) return
        val defaultRingtoneUri = (RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)).toString()
        // Falls back to the default ringtone when no ringtone has been chosen.
        val ringtoneUri = Uri.parse(prefs.getString("pref_ringtone", defaultRingtoneUri))
        // Returns quietly when the URI cannot be resolved to a ringtone.
        val ringtone = RingtoneManager.getRingtone(context, ringtoneUri) ?: return
        ringtone.play()
        // The ringtone is stopped after 3500 ms; each call's Timer thread ends with its task.
        Timer().let { it.schedule(SoundStopTask(ringtone, it), 3500) }
    }

    private fun speakSignalLost() {
        if (!prefs.getBoolean("pref_voice_notification_on_signal_lost", true)) return
        // Returns without speaking when the application object is not a NoServiceApplication.
        val app = context.applicationContext as? NoServiceApplication ?: return
        // Only "ru" selects the Russian clip; every other language gets English.
        if (deviceLanguage == "ru") app.speak(R.raw.no_signal_ru)
        else app.speak(R.raw.no_signal_en)
    }

    private fun playLowSignalSound() {
        if (!prefs.getBoolean("pref_play_sound_on_signal_low", false)) return
        val defaultRingtoneUri = (RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)).toString()
        val ringtoneUri = Uri.parse(prefs.getString("pref_ringtone_signal_low", defaultRingtoneUri))
        val ringtone = RingtoneManager.getRingtone(context, ringtoneUri) ?: return
        ringtone.play()
        // Same 3500 ms stop as playSignalSound, with its own Timer.
        Timer().let { it.schedule(LowSignalSoundStopTask(ringtone, it), 3500) }
    }

    private fun speakSignalLow() {
        if (!prefs.getBoolean("pref_voice_notification_on_signal_low", true)) return
        val app = context.applicationContext as? NoServiceApplication ?: return
        if (deviceLanguage == "ru") app.speak(R.raw.signal_low_ru)
        else app.speak(R.raw.signal_low_en)
    }

    private fun playRestoredSound() {
        // The enable flag and the ringtone key for the restored sound come from string resources,
        // unlike the literal keys used for lost and low, so the settings screen must store them
        // under the same resource values.
        if (!prefs.getBoolean(context.getString(R.string.pref_play_sound_on_signal_restored_key), false)) return
        val defaultRingtoneUri = (RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)).toString()
        val ringtoneUri = Uri.parse(prefs.getString(context.getString(R.string.pref_signal_restored_ringtone_key), defaultRingtoneUri))
        val ringtone = RingtoneManager.getRingtone(context, ringtoneUri) ?: return
        ringtone.play()
        // Same 3500 ms stop as the other ringtone methods.
        Timer().let { it.schedule(RestoredSoundStopTask(ringtone, it), 3500) }
    }

    private fun speakSignalRestored() {
        if (!prefs.getBoolean("pref_voice_notification_on_signal_restored", true)) return
        val app = context.applicationContext as? NoServiceApplication ?: return
        if (deviceLanguage == "ru") app.speak(R.raw.signal_restored_ru)
        else app.speak(R.raw.signal_restored_en)
    }

    private fun vibrateDevice() {
        if (!prefs.getBoolean("pref_vibrate_device", true)) return
        AndroidUtils.vibrate(context, 500)
    }

    private fun vibrateOnSignalLow() {
        if (!prefs.getBoolean("pref_vibrate_on_signal_low", true)) return
        AndroidUtils.vibrate(context, 500)
    }

    private fun vibrateOnSignalRestored() {
        if (!prefs.getBoolean(context.getString(R.string.pref_vibrate_on_signal_restored_key), true)) return
        AndroidUtils.vibrate(context, 500)
    }

    /**
     * The notification type is read fresh on each event, so it follows the current connectivity
     * setting.
     */
    fun onSignalLost(eventDateTime: String, eventMessage: String, eventId: Long) {
        val notificationType = ConnectivityUtil.getNotificationType(context)
        // Sound, voice and the screen alert are used instead of a status notification when the
        // screen is off or locked, or when the notification type is 4; other types besides 1
        // and 2 post nothing at all.
        if (!isNotifiable() || notificationType == 4) {
            vibrateDevice()
            showScreenNotification(eventDateTime, eventId)
            // The ringtone plays only when sound is on and voice is off. With both on, which is
            // the voice default, only speech is heard. The sound preference is checked again
            // inside playSignalSound.
            if (prefs.getBoolean("pref_play_sound", false)
                && !prefs.getBoolean("pref_voice_notification_on_signal_lost", true)) playSignalSound()
            speakSignalLost()
        } else when (notificationType) {
            // Type 1 posts on the high channel and type 2 on the low one. Both use the lost-signal
            // icon.
            1 -> showNotification(eventDateTime, eventMessage, eventId, true, R.drawable.signal_lost)
            2 -> showNotification(eventDateTime, eventMessage, eventId, false, R.drawable.signal_lost)
        }
    }

    /**
     * Follows the same choice as onSignalLost but never shows the full-screen alert.
     */
    fun onSignalLow(eventDateTime: String, eventMessage: String, eventId: Long) {
        val notificationType = ConnectivityUtil.getNotificationType(context)
        if (!isNotifiable() || notificationType == 4) {
            vibrateOnSignalLow()
            // The sound plays only when voice is off, so the ringtone and the speech never
            // overlap.
            if (prefs.getBoolean("pref_play_sound_on_signal_low", false)
                && !prefs.getBoolean("pref_voice_notification_on_signal_low", true)) playLowSignalSound()
            speakSignalLow()
        } else when (notificationType) {
            1 -> showNotification(eventDateTime, eventMessage, eventId, true, R.drawable.signal_weak)
            2 -> showNotification(eventDateTime, eventMessage, eventId, false, R.drawable.signal_weak)
        }
    }

    /**
     * Follows the same flow as onSignalLow with the restored-signal preferences, some of them read
     * through string-resource keys.
     */
    fun onSignalRestored(eventDateTime: String, eventMessage: String, eventId: Long) {
        val notificationType = ConnectivityUtil.getNotificationType(context)
        if (!isNotifiable() || notificationType == 4) {
            vibrateOnSignalRestored()
            // The key is the same resource as in playRestoredSound, so the two checks always
            // agree.
            if (prefs.getBoolean(context.getString(R.string.pref_play_sound_on_signal_restored_key), false)
                && !prefs.getBoolean("pref_voice_notification_on_signal_restored", true)) playRestoredSound()
            speakSignalRestored()
        } else when (notificationType) {
            1 -> showNotification(eventDateTime, eventMessage, eventId, true, R.drawable.signal_restored)
            2 -> showNotification(eventDateTime, eventMessage, eventId, false, R.drawable.signal_restored)
        }
    }

    /**
     * Stops the ringtone and then cancels its own Timer, which ends that Timer's thread. The other
     * two stop tasks below have the same body.
     */
    private class SoundStopTask(private val ringtone: Ringtone, private val timer: Timer) : TimerTask() {
        override fun run() {
            ringtone.stop()
            timer.cancel()
        }
    }

    private class LowSignalSoundStopTask(private val ringtone: Ringtone, private val timer: Timer) : TimerTask() {
        override fun run() {
            ringtone.stop()
            timer.cancel()
        }
    }

    private class RestoredSoundStopTask(private val ringtone: Ringtone, private val timer: Timer) : TimerTask() {
        override fun run() {
            ringtone.stop()
            timer.cancel()
        }
    }

    companion object NotificationHelper {
        fun cancelNotification(context: Context, eventId: Long) {
            // The hard cast throws if the service is missing, unlike the safe cast in the
            // instance.
            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Uses the same Long-to-Int narrowing as showNotification, so it removes the status
            // notification for that event.
            notificationManager.cancel(eventId.toInt())
        }

        /**
         * Removes every notification this app posted, including the full-screen alert and the
         * auto-start warning.
         */
        fun cancelAllNotifications(context: Context) {
            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.cancelAll()
        }

        /**
         * Posts on the high channel, so on API O and higher it shows only after a SignalNotifier
         * has registered that channel.
         */
        @JvmStatic
        fun showFailedAutoStart(context: Context) {
            val builder = NotificationCompat.Builder(context, "com.sylevel.noservice.signal.notifications.high")
            builder.setPriority(Notification.PRIORITY_HIGH)
            builder.setCategory("status")
            builder.setAutoCancel(true)
            builder.setSmallIcon(R.drawable.warning)
            builder.setContentTitle(context.getString(R.string.failed_to_start_automatically))
            builder.setDefaults(NotificationCompat.DEFAULT_ALL)
            builder.setContentText(context.getString(R.string.failed_auto_start_text, context.getString(R.string.app_name)))

            //clicking on notification opens MainActivity with the failed auto start action
            val intent = Intent(context, MainActivity::class.java)
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.setAction("failed_auto_start")
            val flags = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) 0 else PendingIntent.FLAG_IMMUTABLE
            // Request code 0 without an update flag means a matching PendingIntent that already
            // exists is reused as it is.
            builder.setContentIntent(PendingIntent.getActivity(context, 0, intent, flags))

            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // A fixed ID, so repeated failures replace one warning instead of stacking.
            notificationManager.notify(1024, builder.build())
        }

        /**
         * Returns false below O, and also when the channel is not registered.
         */
        fun isChannelBypassingDnd(notificationManager: NotificationManager, notificationChannelId: String): Boolean {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return false
            val channel = notificationManager.getNotificationChannel(notificationChannelId)
            return channel?.canBypassDnd() ?: false
        }

        @JvmStatic
        fun areAllChannelsBypassingDnd(notificationManager: NotificationManager): Boolean {
            // The result is true only when every checked channel may bypass Do Not Disturb.
            val highBypassing = isChannelBypassingDnd(notificationManager, "com.sylevel.noservice.signal.notifications.high")
            val lowBypassing = isChannelBypassingDnd(notificationManager, "com.sylevel.noservice.signal.notifications.low")
            var lostBypassing = false
            // On API levels below Q the lost-signal channel is never created, so lostBypassing stays
            // false and this method always returns false there; on API below O every check returns
            // false as well.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) lostBypassing = isChannelBypassingDnd(notificationManager, "com.sylevel.noservice.notifications.signal.lost")
            return highBypassing && lowBypassing && lostBypassing
        }
    }
}
