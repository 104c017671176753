package app.res;

import quanovex.biz.noservice.R;

/** Labels of the storage kinds. */
public final class Labels {
    /**
     * Values are string resource ids; pass them to getString before showing them.
     */
    public static final int UNKNOWN = R.string.storage_unknown;
    public static final int INTERNAL = R.string.storage_internal;
    public static final int EXTERNAL = R.string.storage_external;

    private Labels() {
    }
}
