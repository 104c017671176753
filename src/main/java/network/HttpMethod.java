/*
 * Lists the two request methods, POST and GET, with a cached Kotlin entries list.
 */
package network;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum HttpMethod {
    POST,
    GET;

    private static final EnumEntries<HttpMethod> entries = EnumEntriesKt.enumEntries(values());
}
