/*
 * Wraps a LogBackend with an on/off switch that starts off. Every log method drops its message
 * unless the switch is on, and the Format variants format only after that check, so disabled
 * logging does no formatting work. getInstance lazily creates one shared instance that uses the
 * default backend.
 */
package app.log2;

import java.util.Locale;

public class Logger {
    /**
     * volatile makes the double-checked creation in getInstance publish a fully constructed logger
     * to threads that skip the lock.
     */
    private static volatile app.log2.Logger instance;
    private final LogBackend backend;

    private boolean enabled = false;

    public Logger(LogBackend backend) {
        // A null backend falls back to LogBackend.getDefault(), so backend is non-null in the code
        // shown.
        this.backend = backend == null ? LogBackend.getDefault() : backend;
    }

    public static app.log2.Logger getInstance() {
        if (instance == null) {
            synchronized (app.log2.Logger.class) {
                // check again now that the lock is held
                if (instance == null)
                    instance = new app.log2.Logger();
            }
        }
        return instance;
    }

    public void logVerbose(String msg) {
        if (enabled) {
            backend.verbose(msg);
        }
    }

    public void logVerboseFormat(String fmt, Object... args) {
        if (enabled) {
            // Locale.ENGLISH keeps output independent of device settings; for example, "%.1f" with
            // 1.5 always gives "1.5".
            backend.verbose(String.format(Locale.ENGLISH, fmt, args));
        }
    }

    public void logDebug(String msg) {
        if (enabled) {
            backend.debug(msg);
        }
    }

    public void logDebugFormat(String fmt, Object... args) {
        if (enabled) {
            backend.debug(String.format(Locale.ENGLISH, fmt, args));
        }
    }

    public void logInfo(String msg) {
        if (enabled) {
            backend.info(msg);
        }
    }

    public void logInfoFormat(String fmt, Object... args) {
        if (enabled) {
            backend.info(String.format(Locale.ENGLISH, fmt, args));
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * This flag is per instance, so turning it on affects only this logger, such as the one
     * returned by getInstance.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void logWarning(String msg) {
        if (enabled) {
            backend.warning(msg);
        }
    }

    public void logWarningFormat(String fmt, Object... args) {
        if (enabled) {
            backend.warning(String.format(Locale.ENGLISH, fmt, args));
        }
    }

    /**
     * Used only by getInstance; passing null selects the default backend.
     */
    private Logger() {
        this(null);
    }
}
