/*
 * Holds only the enum class of a serialized entries list. On deserialization, readResolve asks
 * that class for its constants and builds a fresh list through EnumEntriesFactory, so the result
 * matches the constants of the class in the reading JVM.
 */
package app.enums;

import java.io.Serializable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class EnumEntriesSerializationProxy implements Serializable {
    private static final long serialVersionUID = 0L;
    private final Class entryClass;

    private static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {}
    }

    private static final Companion Companion = new Companion(null);

    public EnumEntriesSerializationProxy(Enum[] entries) {
        Intrinsics.checkNotNullParameter(entries, "entries");
        // The array's component type is the enum class; for example, a Color[] array gives Color.
        Class componentType = entries.getClass().getComponentType();
        Intrinsics.checkNotNull(componentType);
        entryClass = componentType;
    }

    private final Object readResolve() {
        // getEnumConstants returns the constants in declaration order, so each one sits at its
        // ordinal, which is what the list's ordinal lookups rely on.
        Object[] enumConstants = entryClass.getEnumConstants();
        Intrinsics.checkNotNullExpressionValue(enumConstants, "getEnumConstants(...)");

        return EnumEntriesFactory.create((Enum[])enumConstants);
    }
}
