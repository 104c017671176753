/*
 * Shared state for click throttles: the minimum gap and the time of the last accepted click.
 */
package ui;

abstract class ClickThrottle {
    final long intervalMillis;
    long lastClickTime = 0;

    ClickThrottle(int intervalMillis) {
        this.intervalMillis = intervalMillis;
    }
}
