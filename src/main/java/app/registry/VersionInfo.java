package app.registry;

import runtime.RuntimeVersion;

/** Provider for the version string of the runtime library. */
public abstract class VersionInfo {
    /** Returns the version string of the runtime library, or {@code null} if it is not available. */
    public static String getVersion() {
        // Returns null instead of failing when the runtime library is absent at run time.
        try {
            return RuntimeVersion.CURRENT.toString();
        } catch (NoClassDefFoundError e) {
            return null;
        }
    }
}
