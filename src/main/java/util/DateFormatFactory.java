package util;

import android.content.Context;

import androidx.annotation.DrawableRes;

import java.text.DateFormat;

import app.files.DateFormats;
import quanovex.biz.noservice.R;

/**
 * The date format of the event log and the icon of each event type (ENTRY_TYPE code; 999 is the
 * low-signal key the event screen uses), shared by the log list, the event screen and its picture.
 */
public final class DateFormatFactory {
    private DateFormatFactory() {
    }

    public static DateFormat createDateFormat(Context context) {
        // Medium date and medium time style.
        return DateFormats.getDateTimeFormat(context, DateFormat.MEDIUM, DateFormat.MEDIUM);
    }

    @DrawableRes
    public static int getIconResId(int eventType) {
        // 2 and 7 share the lost icon, 6 and 999 the weak icon; every other code, unknown ones
        // included, gets the warning icon.
        switch (eventType) {
            case 1: return R.drawable.ic_info;
            case 2: case 7: return R.drawable.signal_lost;
            case 5: return R.drawable.signal_restored;
            case 6: case 999: return R.drawable.signal_weak;
            default: return R.drawable.warning;
        }
    }
}
