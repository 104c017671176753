/*
 * A read-only list over an array of enum constants. Lookups use each constant's ordinal instead of
 * scanning: a constant counts as present only when the array slot at its ordinal holds that same
 * instance. When the list is serialized, it is replaced by a proxy that records only the enum
 * class.
 */
package app.enums;

import java.io.Serializable;

import kotlin.collections.AbstractList;
import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.Intrinsics;

final class EnumEntriesList extends AbstractList implements EnumEntries, Serializable {
    private final Enum[] entries;
    public EnumEntriesList(Enum[] entries) {
        Intrinsics.checkNotNullParameter(entries, "entries");
        this.entries = entries;
    }

    /**
     * Java serialization writes the returned proxy in place of this list, so the array itself is
     * never written; on reading, the proxy rebuilds the list from its enum class.
     */
    private final Object writeReplace() {
        return new EnumEntriesSerializationProxy(entries);
    }

    @Override
    public int getSize() {
        return entries.length;
    }

    @Override
    public final boolean contains(Object obj) {
        if (!(obj instanceof Enum))
            return false;
        Enum entry = (Enum)obj;
        return containsEntry(entry);
    }

    public boolean containsEntry(Enum entry) {
        Intrinsics.checkNotNullParameter(entry, "element");
        // getOrNull gives null when the ordinal is past the end, so a constant with ordinal 5
        // checked against a 3-element array returns false instead of throwing; the identity test
        // rejects a constant of another enum that shares the ordinal.
        return ((Enum)ArraysKt.getOrNull(entries, entry.ordinal())) == entry;
    }

    @Override
    public final int indexOf(Object obj) {
        if (!(obj instanceof Enum))
            return -1;
        Enum entry = (Enum)obj;
        return indexOfEntry(entry);
    }

    @Override
    public Enum get(int index) {
        // Throws IndexOutOfBoundsException for any index below 0 or at or above the array length.
        AbstractList.Companion.checkElementIndex$kotlin_stdlib(index, entries.length);
        return entries[index];
    }

    public int indexOfEntry(Enum entry) {
        Intrinsics.checkNotNullParameter(entry, "element");
        int ordinal = entry.ordinal();
        // The ordinal is the index only when that slot holds this exact constant; otherwise the
        // result is -1.
        return (Enum)ArraysKt.getOrNull(entries, ordinal) != entry ? -1 : ordinal;
    }

    @Override
    public final int lastIndexOf(Object obj) {
        if (!(obj instanceof Enum)) {
            return -1;
        } else {
            Enum entry = (Enum)obj;
            return lastIndexOfEntry(entry);
        }
    }

    public int lastIndexOfEntry(Enum entry) {
        Intrinsics.checkNotNullParameter(entry, "element");
        // The ordinal check finds a constant in at most one slot, so its first and last positions
        // are the same and indexOf can serve both.
        return indexOf(entry);
    }
}
