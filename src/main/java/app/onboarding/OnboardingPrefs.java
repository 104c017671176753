/*
 * Stores three onboarding flags, for event details, full-screen intents and location, as booleans
 * in one private SharedPreferences file. Each flag has a setter and a getter that must use the
 * same key string, and a getter returns false for a flag that was never written. All methods are
 * static, so callers use them without the instance field.
 */
package app.onboarding;

import android.content.Context;
import android.content.SharedPreferences;

import kotlin.jvm.internal.Intrinsics;

public final class OnboardingPrefs {
  /**
   * Created once by the static block; the private constructor stops any other instance.
   */
  public static final OnboardingPrefs instance;

  public static final void setDetailsShown(Context context, boolean isShown) {
    Intrinsics.checkNotNullParameter(context, "context");
    // Every method must use this same file name or the flags split across files.
    final SharedPreferences prefs = context.getSharedPreferences(
        "com.sylevel.noservice.PREF_ONBOARDING", Context.MODE_PRIVATE);
    String key = "com.sylevel.noservice.onboarding.event.details.set";
    SharedPreferences.Editor editor = prefs.edit();
    editor.putBoolean(key, isShown);
    // apply changes the in-memory value at once and writes to disk in the background, so a
    // following isDetailsShown call already sees the new value.
    editor.apply();
  }

  public static final void setFullScreenIntentsShown(Context context, boolean isShown) {
    Intrinsics.checkNotNullParameter(context, "context");
    final SharedPreferences prefs = context.getSharedPreferences(
        "com.sylevel.noservice.PREF_ONBOARDING", Context.MODE_PRIVATE);
    // Must match the key read by isFullScreenIntentsShown character for character.
    String key = "com.sylevel.noservice.onboarding.full.screen.intents.pref.set";
    SharedPreferences.Editor editor = prefs.edit();
    editor.putBoolean(key, isShown);
    editor.apply();
  }

  public static final boolean isDetailsShown(Context context) {
    Intrinsics.checkNotNullParameter(context, "context");
    SharedPreferences prefs = context.getSharedPreferences(
        "com.sylevel.noservice.PREF_ONBOARDING", Context.MODE_PRIVATE);
    // Reads the key written by setDetailsShown; if the two strings differed, the flag would always
    // read false.
    return prefs.getBoolean("com.sylevel.noservice.onboarding.event.details.set", false);
  }

  public static final boolean isFullScreenIntentsShown(Context context) {
    Intrinsics.checkNotNullParameter(context, "context");
    SharedPreferences prefs = context.getSharedPreferences(
        "com.sylevel.noservice.PREF_ONBOARDING", Context.MODE_PRIVATE);
    // Same key as setFullScreenIntentsShown, with false for a flag never written.
    return prefs.getBoolean("com.sylevel.noservice.onboarding.full.screen.intents.pref.set", false);
  }

  public static final boolean isLocationShown(Context context) {
    Intrinsics.checkNotNullParameter(context, "context");
    SharedPreferences prefs = context.getSharedPreferences(
        "com.sylevel.noservice.PREF_ONBOARDING", Context.MODE_PRIVATE);
    // Pairs with setLocationShown; its key is the only one that the other flags do not share.
    return prefs.getBoolean("com.sylevel.noservice.onboarding.location.pref.set", false);
  }

  public static final void setLocationShown(Context context, boolean isShown) {
    Intrinsics.checkNotNullParameter(context, "context");
    final SharedPreferences prefs = context.getSharedPreferences(
        "com.sylevel.noservice.PREF_ONBOARDING", Context.MODE_PRIVATE);
    String key = "com.sylevel.noservice.onboarding.location.pref.set";
    SharedPreferences.Editor editor = prefs.edit();
    editor.putBoolean(key, isShown);
    // Written asynchronously like the other setters; the value is visible in memory at once.
    editor.apply();
  }

  private OnboardingPrefs() {
  }

  static {
    instance = new OnboardingPrefs();
  }

}
