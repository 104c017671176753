/*
 * Static event-logging hook; its body is empty, so calls record nothing.
 */
package app.files;

public abstract class Analytics {
    public static void logEvent(String event, String message) {
    }
}
