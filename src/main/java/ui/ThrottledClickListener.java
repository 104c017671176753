/*
 * Wraps a click listener and drops clicks that arrive within the interval after the last forwarded
 * click.
 */
package ui;

import android.os.SystemClock;
import android.view.View;

public class ThrottledClickListener extends ClickThrottle implements View.OnClickListener {
    private final View.OnClickListener delegate;

    /**
     * @param intervalMillis minimum amount of time which must pass between button invocations
     */
    public ThrottledClickListener(View.OnClickListener delegate, int intervalMillis) {
        super(intervalMillis);
        this.delegate = delegate;
    }

    @Override
    public void onClick(View v) {
        long time = SystemClock.elapsedRealtime();

        // lastClickTime starts at 0, so the first click passes once the device has been up longer
        // than the interval.
        if ((time - lastClickTime) < intervalMillis)
            return;

        delegate.onClick(v);
        // Taken after the delegate returns, so handling time counts toward the gap: with 500 ms, a
        // delegate ending at 10000 blocks clicks until 10500.
        lastClickTime = SystemClock.elapsedRealtime();
    }
}
