package errordisplay;

import android.content.Context;
import android.content.DialogInterface;

public interface ErrorDisplay {
  /**
   * Static helper for calling display with default arguments.
   */
  abstract class DefaultImpls {

    // Uses a null listener when bit 2 of mask is set
    public static void display(
        ErrorDisplay $this,
        Context context,
        DialogInterface.OnClickListener positiveListener ,
        int mask, Object marker) {
      // A non-null marker always throws; only a null marker reaches the instance's display.
      if(marker != null) {


        throw new UnsupportedOperationException(
            "Super calls with default arguments not supported in this target, function: display");
      } else {
        if((mask & 2) != 0) {
          positiveListener = null;
        }

        $this.display(context, positiveListener);
      }
    }
  }
  void display(Context context, DialogInterface.OnClickListener positiveListener );
}
