/*
 * Keeps the rating-prompt counters and a rated flag in one private SharedPreferences file: a
 * launch count, an events-logged count and a boolean. Each increment method reads the stored int,
 * adds one, logs the new value through Analytics and writes it back with apply.
 * shouldShowRatingPrompt reads all three values and combines them into one decision. The class
 * keeps no state of its own; every value lives in preferences.
 */
package app.rating;

import app.files.Analytics;

import android.content.Context;
import android.content.SharedPreferences;

import kotlin.jvm.internal.Intrinsics;

public final class RatingPrefs {
    /**
     * Single shared instance; every method shown is static and the class has no fields, so callers
     * need not go through it.
     */
    public static final RatingPrefs INSTANCE = new RatingPrefs();

    private RatingPrefs() {}

    public static final int getLaunchCount(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        // Every method here must use the same file name and keys, or the counters split apart.
        SharedPreferences sharedPreferences = context.getSharedPreferences("com.sylevel.noservice.PREF_RATING", Context.MODE_PRIVATE);
        // An absent key yields 0, so a fresh install starts with no launches counted.
        return sharedPreferences.getInt("com.sylevel.noservice.app.launch.count", 0);
    }

    public static final int getEventsLoggedCount(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        SharedPreferences sharedPreferences = context.getSharedPreferences("com.sylevel.noservice.PREF_RATING", Context.MODE_PRIVATE);
        return sharedPreferences.getInt("com.sylevel.noservice.events.logged.count", 0);
    }

    public static final boolean isRated(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        SharedPreferences sharedPreferences = context.getSharedPreferences("com.sylevel.noservice.PREF_RATING", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("com.sylevel.noservice.app.rated", false);
    }

    public static final void setRated(Context context, boolean isRated) {
        Intrinsics.checkNotNullParameter(context, "context");
        SharedPreferences sharedPreferences = context.getSharedPreferences("com.sylevel.noservice.PREF_RATING", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("com.sylevel.noservice.app.rated", isRated);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a later read in the same process already sees the new flag.
        editor.apply();
    }

    public static final boolean shouldShowRatingPrompt(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        int eventsCounted = getEventsLoggedCount(context);
        int launchCounted = getLaunchCount(context);
        boolean isRated = isRated(context);

        // All three conditions must hold: 5 events, 10 launches and not rated gives true, while 4
        // events with 20 launches gives false, as does any count once rated is set.
        return (eventsCounted >= 5 && launchCounted >= 10 && !isRated);
    }

    public static final void incrementLaunchCount(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        SharedPreferences sharedPreferences = context.getSharedPreferences("com.sylevel.noservice.PREF_RATING", Context.MODE_PRIVATE);
        // Starts from 0 when the key is absent, so the first call stores 1.
        int launchCount = sharedPreferences.getInt("com.sylevel.noservice.app.launch.count", 0);
        launchCount++;

        // The new value is logged before it is written back.
        Analytics.logEvent("GSMSignalMonitor", "App launch count: " + launchCount);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("com.sylevel.noservice.app.launch.count", launchCount);
        editor.apply();
    }

    public static final void incrementEventsLoggedCount(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        SharedPreferences sharedPreferences = context.getSharedPreferences("com.sylevel.noservice.PREF_RATING", Context.MODE_PRIVATE);
        int eventsLoggedCount = sharedPreferences.getInt("com.sylevel.noservice.events.logged.count", 0);
        eventsLoggedCount++;

        Analytics.logEvent("GSMSignalMonitor", "Events logged count: " + eventsLoggedCount);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("com.sylevel.noservice.events.logged.count", eventsLoggedCount);
        editor.apply();
    }
}
