/*
 * Wraps an item click listener so that clicks within the interval after the previous forwarded
 * click are ignored, using the same timing rule as ThrottledClickListener.
 */
package ui;

import android.os.SystemClock;
import android.view.View;
import android.widget.AdapterView;

public class ThrottledItemClickListener extends ClickThrottle implements AdapterView.OnItemClickListener {
    private final AdapterView.OnItemClickListener delegate;

    /**
     * @param intervalMillis minimum amount of time which must pass between button invocations
     */
    public ThrottledItemClickListener(AdapterView.OnItemClickListener delegate, int intervalMillis) {
        super(intervalMillis);
        this.delegate = delegate;
    }

    @Override
    public void onItemClick(AdapterView adapterView, View v, int position, long id) {
        long time = SystemClock.elapsedRealtime();

        if ((time - lastClickTime) < intervalMillis)
            return;

        delegate.onItemClick(adapterView, v, position, id);
        // Not reached if the delegate throws, so the next click after an exception is not
        // throttled.
        lastClickTime = SystemClock.elapsedRealtime();
    }
}
