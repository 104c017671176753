/*
 * Builds java.text date and time formatters. The locale-aware ones take their locale from the
 * context's current resource configuration, so they follow the device language, while the
 * ISO-style one uses a fixed pattern and locale.
 */
package app.files;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public abstract class DateFormats {
    public static DateFormat getDateFormat(Context context, int style) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();

        return DateFormat.getDateInstance(style, configuration.locale);
    }

    public static DateFormat getDateTimeFormat(Context context, int dateStyle, int timeStyle) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();

        return DateFormat.getDateTimeInstance(dateStyle, timeStyle, configuration.locale);
    }

    public static DateFormat getIsoDateTimeFormat() {
        // A new instance is made on each call, and SimpleDateFormat is not thread-safe, so one
        // instance should not be shared across threads. Locale.US keeps the digits ASCII whatever
        // the device language.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    }

    public static DateFormat getTimeFormat(Context context, int style) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();

        return DateFormat.getTimeInstance(style, configuration.locale);
    }

}
