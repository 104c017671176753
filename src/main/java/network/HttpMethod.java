package network;

import app.enums.EnumEntries;
import enums.EnumEntriesKt;

public enum HttpMethod {
    POST,
    GET;

    /**
     * Built once from values(), so the order follows declaration: POST, then GET.
     */
    private static final EnumEntries<HttpMethod> lookup = EnumEntriesKt.enumEntries(values());
}
