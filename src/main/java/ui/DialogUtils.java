/*
 * Builds, but does not show, a non-cancelable dialog whose layout puts the given message in its
 * title text view.
 */
package ui;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import quanovex.biz.noservice.R;

public final class DialogUtils {

    public static final DialogUtils INSTANCE = new DialogUtils();
    private DialogUtils() {}

    public static final AlertDialog createMessageDialog(Context context, String message) {

        View view = View.inflate(context, R.layout.dialog_message, null);
        ((TextView)view.findViewById(R.id.txtTitle)).setText(message);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Back presses and outside touches do not close it, so the caller must dismiss it
        // explicitly.
        builder.setCancelable(false);
        builder.setView(view);

        AlertDialog dialog = builder.create();

        return dialog;
    }
}
