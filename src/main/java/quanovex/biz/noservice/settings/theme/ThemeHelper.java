/*
 * Stores the chosen ThemeMode in default shared preferences and maps it to an AppCompat night
 * mode. saveTheme writes the mode's ordinal and then calls applyNightMode; applyStoredTheme runs
 * the same path with the value already stored. getTheme reads the ordinal back and falls back to
 * defaultTheme when nothing is stored. isDarkTheme decides dark or light from the stored mode and,
 * for System on API 29 and later, from the current configuration.
 */
package quanovex.biz.noservice.settings.theme;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.PreferenceManager;
import quanovex.biz.noservice.R;

public final class ThemeHelper {
   public static final ThemeHelper instance = new ThemeHelper();
   /**
    * Set once when the class loads: System on API 29 and later, otherwise Light.
    */
   private static final ThemeMode defaultTheme;

   static {
      ThemeMode theme = ThemeMode.System;
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
         theme = ThemeMode.Light;
      }

      defaultTheme = theme;
   }

   private ThemeHelper() {
   }

   /**
    * Dark and Light get fixed modes. System falls through to MODE_NIGHT_FOLLOW_SYSTEM, so any new
    * constant would fall through too.
    */
   private static final void applyNightMode(ThemeMode theme) {
      int mode;
      switch (theme) {
         case Dark:
            mode = AppCompatDelegate.MODE_NIGHT_YES;
            break;
         case Light:
            mode = AppCompatDelegate.MODE_NIGHT_NO;
            break;
         default:
            mode = AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM;
            break;
      }

      AppCompatDelegate.setDefaultNightMode(mode);
   }

   /**
    * The stored preference is each constant's ordinal, so reordering or inserting constants
    * changes which mode an existing saved value means.
    */
   public static enum ThemeMode {
      Light(R.string.theme_light),
      Dark(R.string.theme_dark),
      System(R.string.theme_system);

      private final int labelRes;

      ThemeMode(int labelRes) {
         this.labelRes = labelRes;
      }

      public final int getLabelRes() {
         return this.labelRes;
      }
   }

   /**
    * Example: with nothing saved on API 29, the fallback is System.ordinal() = 2, and values()[2]
    * is System. A saved int must be a valid index into values().
    */
   public static final ThemeMode getTheme(Context context) {
      SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
      return ThemeMode.values()[preferences.getInt("com.sylevel.noservice.app.theme", defaultTheme.ordinal())];
   }

   /**
    * Returns the localized label of the stored mode, using the same resource as the theme list.
    */
   public static final String getThemeName(Context context) {
      String name = context.getResources().getString(getTheme(context).getLabelRes());
      return name;
   }

   /**
    * Below API 29 only a stored Dark counts as dark. On later versions, Light and Dark decide
    * directly, and System defers to the night bits of the current configuration.
    */
   public static final boolean isDarkTheme(Context context) {
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
         return getTheme(context) == ThemeMode.Dark;
      }

      switch (getTheme(context)) {
         case Light:
            return false;
         case Dark:
            return true;
         default:
            // night mode bits of the current configuration
            int nightMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
            // Only UI_MODE_NIGHT_YES counts as dark. UI_MODE_NIGHT_NO, or any other bits, gives false.
            if (nightMode != Configuration.UI_MODE_NIGHT_NO && nightMode == Configuration.UI_MODE_NIGHT_YES) {
               return true;
            }
            return false;
      }
   }

   /**
    * Saves the stored (or default) mode again, mainly so that its night mode is applied.
    */
   public static final void applyStoredTheme(Context context) {
      ThemeMode theme = getTheme(context);
      saveTheme(context, theme);
   }

   /**
    * apply() writes in the background, but the night mode is set right away, so the change does
    * not wait for the write.
    */
   public static final void saveTheme(Context context, ThemeMode theme) {
      SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
      editor.putInt("com.sylevel.noservice.app.theme", theme.ordinal());
      editor.apply();
      applyNightMode(theme);
   }
}
