/*
 * Error message built from string resources that can show itself as a toast or an alert dialog.
 * The constructors pass the values to ProgressEvent with type UNKNOWN and icon 0 but also keep
 * their own fields. The overridden getters return these fields, so display, equality and hashing
 * use the values given here and not the base class's. display checks the mode first, then turns
 * each needed TextResource into text through Context.getString with its format arguments.
 */
package errordisplay;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import app.files.AndroidUtils;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.Arrays;
import quanovex.biz.noservice.R;

public final class ResourceErrorMessage extends ProgressEvent implements ErrorDisplay {
      private ProgressEvent.DisplayMode displayMode;

      private final TextResource title;

      private final TextResource message;

      public ResourceErrorMessage(ProgressEvent.DisplayMode displayMode, TextResource title, TextResource message, int mask, DefaultConstructorMarker marker) {
         // Bit 1 gives ALERT_DIALOG, bit 2 a null title, bit 4 a null message; mask 7 gives a
         // dialog with no text, which display then skips.
         this((mask & 1) != 0
                 ? ProgressEvent.DisplayMode.ALERT_DIALOG
                 : displayMode,
                 (mask & 2) != 0
                 ? null
                 : title,
                 (mask & 4) != 0
                 ? null
                 : message);

      }

      public ResourceErrorMessage(ProgressEvent.DisplayMode displayMode, TextResource title, TextResource message) {
         // Mask 4 makes the base constructor use icon 0 whatever the argument. The base class also
         // turns a null displayMode into NONE, while this class stores the value unchanged.
         super(ProgressEvent.ProgressType.UNKNOWN, displayMode, 0, title, message, 4, null);
         this.displayMode = displayMode;
         this.title = title;
         this.message = message;
      }

      @Override
      public void display(Context context, DialogInterface.OnClickListener positiveListener) {
         Intrinsics.checkNotNullParameter(context, "context");
         // Only TOAST shows a toast, and only when a message exists; the title is ignored on this
         // path.
         if (this.getDisplayMode() == ProgressEvent.DisplayMode.TOAST) {
            TextResource message = this.getMessage();
            if (message != null) {
               int resId = message.getResId();
               Object[] params = message.getParams();
               // Arrays.copyOf hands a fresh copy of the params to getString as the format
               // arguments.
               AndroidUtils.showToast(context, context.getString(resId, Arrays.copyOf(params, params.length)), true);
            }

         } else {
            // Every other mode, including NONE and a null mode, takes the dialog path, which needs
            // both a title and a message; if either is null, nothing is shown.
            TextResource title = this.getTitle();
            if (title != null) {
               TextResource message = this.getMessage();
               if (message != null) {
                  AlertDialog.Builder builder = new AlertDialog.Builder(context);
                  int resId = title.getResId();
                  Object[] params = title.getParams();
                  String text = context.getString(resId, Arrays.copyOf(params, params.length));
                  builder.setTitle(text);
                  resId = message.getResId();
                  params = message.getParams();
                  text = context.getString(resId, Arrays.copyOf(params, params.length));
                  builder.setMessage(text);
                  // The single OK button calls positiveListener. A null listener, as
                  // ErrorDisplay.DefaultImpls passes when bit 2 is set, leaves a button that only
                  // dismisses the dialog.
                  builder.setPositiveButton(R.string.ok, positiveListener);
                  AlertDialog dialog = builder.create();
                  dialog.show();
               }
            }
         }
      }

      @Override
      public ProgressEvent.DisplayMode getDisplayMode() {
         return this.displayMode;
      }

      @Override
      public TextResource getTitle() {
         return this.title;
      }

      @Override
      public TextResource getMessage() {
         return this.message;
      }

      @Override
      public String toString() {
         return "ErrorMessageRes(displayMode=" + this.displayMode + ", title=" + this.title + ", message=" + this.message + ')';
      }

      @Override
      public int hashCode() {
         // The hash is (displayMode hash*31 + titleHash)*31 + messageHash, with null texts
         // counting as 0; unlike LoadingState, there is no final *31 step.
         int result = this.displayMode.hashCode() * 31;
         int messageHash = 0;
         TextResource title = this.title;
         int titleHash;
         if (title == null) {
            titleHash = 0;
         } else {
            titleHash = title.hashCode();
         }

         titleHash = (result + titleHash) * 31;
         TextResource message = this.message;
         if (message != null) {
            messageHash = message.hashCode();
         }

         return titleHash + messageHash;
      }

      @Override
      public boolean equals(Object obj) {
         if (this == obj) {
            return true;
         } else if (!(obj instanceof ResourceErrorMessage)) {
            return false;
         } else {
            ResourceErrorMessage other = (ResourceErrorMessage)obj;
            // Display modes compare by identity, since they are enum constants.
            if (this.displayMode != other.displayMode) {
               return false;
            } else if (!Intrinsics.areEqual(this.title, other.title)) {
               return false;
            } else {
               return Intrinsics.areEqual(this.message, other.message);
            }
         }
      }
   }
