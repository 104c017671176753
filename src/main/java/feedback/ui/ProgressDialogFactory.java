package feedback.ui;

import android.content.Context;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;

/** A modal dialog with a spinner and a message, shown while a report is sent. */
final class ProgressDialogFactory {
    private ProgressDialogFactory() {}

    static AlertDialog create(Context context, String message) {
        // Not cancelable, so Back or an outside tap can't close it; the caller must dismiss it.
        return new AlertDialog.Builder(context)
                .setView(new ProgressBar(context))
                .setMessage(message)
                .setCancelable(false)
                .create();
    }
}
