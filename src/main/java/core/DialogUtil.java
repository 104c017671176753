package core;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import quanovex.biz.noservice.R;

/**
 * Dialogs of the main screen.
 */
public final class DialogUtil {
    private DialogUtil() {
    }

    /** The hint shown on Meizu phones before their battery settings open; OK runs the listener. */
    public static void showOkDialog(Context context, DialogInterface.OnClickListener listener) {
        // Cancelable with no other button, so back closes it without running the listener.
        new AlertDialog.Builder(context)
                .setTitle(R.string.battery_settings_title)
                .setMessage(R.string.battery_settings_hint)
                .setPositiveButton(R.string.ok, listener)
                .show();
    }
}
