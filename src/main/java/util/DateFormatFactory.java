package util;

import android.content.Context;

import java.text.DateFormat;

import app.files.DateFormats;
import quanovex.biz.noservice.R;

/**
 * The log's date format and event icons. The icon key is the event type code, with 999 for a low
 * signal and 1000 for a power-off.
 */
public final class DateFormatFactory {
    private DateFormatFactory() {
    }

    /** Date and time in the locale's medium style. */
    public static DateFormat create(Context context) {
        return DateFormats.getDateTimeFormat(context, DateFormat.MEDIUM, DateFormat.MEDIUM);
    }

    public static int iconFor(int eventKey) {
        switch (eventKey) {
            case 2:
            case 7:
                return R.drawable.signal_lost;
            case 999:
                return R.drawable.signal_weak;
            default:
                return R.drawable.warning;
        }
    }
}
