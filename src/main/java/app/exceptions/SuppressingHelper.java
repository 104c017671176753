/*
 * Attaches one throwable to another as suppressed by calling Throwable.addSuppressed through
 * reflection. The method is looked up once in a nested holder class, and the call is skipped when
 * no matching method was found. Anything thrown along the way is rethrown without being wrapped or
 * declared.
 */
package app.exceptions;

import Q3.h_2;

import kotlin.jvm.internal.Intrinsics;

import java.lang.reflect.Method;

public abstract class SuppressingHelper {
    /**
     * Calls Throwable.addSuppressed(), if available.
     *
     * No-op otherwise.
     */
    public void addSuppressed(Throwable cause, Throwable exception) {
        try {
            Intrinsics.checkNotNullParameter(cause, "cause");
            Intrinsics.checkNotNullParameter(exception, "exception");

            // Reading this field first triggers the holder's static initializer, so the reflective
            // search runs only once, on first use.
            Method addSuppressed = SuppressionMethods.addSuppressedMethod;
            if (addSuppressed != null) {
                addSuppressed.invoke(cause, exception);
            }
        } catch (Throwable thrown) {
            // Any failure, including a null argument or an exception raised by invoke, is rethrown
            // unchanged through sneakyThrow, even when it is a checked exception.
            throw sneakyThrow(thrown);
        }
    }

    public f4.c_2 createSuppressor() {
        return new f4.b_2();
    }

    // Rethrows any throwable, checked ones included, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static final class SuppressionMethods {
        public static final SuppressionMethods INSTANCE = new SuppressionMethods();

        public static final Method addSuppressedMethod;
        public static final Method getSuppressedMethod;

        static {
            Method[] methods = Throwable.class.getMethods();
            Intrinsics.checkNotNull(methods);

            Method addSuppressed = null;
            int length = methods.length;
            // Keeps the first public method named addSuppressed whose parameter types, passed to
            // h_2.z, equal Throwable.class. If none matches, the field stays null and
            // addSuppressed does nothing.
            for (int i = 0; i < length; ++i) {
                Method it = methods[i];
                if (Intrinsics.areEqual(it.getName(), "addSuppressed")) {
                    Class[] parameterTypes = it.getParameterTypes();
                    Intrinsics.checkNotNullExpressionValue(parameterTypes, "getParameterTypes(...)");
                    if (Intrinsics.areEqual(h_2.z(parameterTypes), Throwable.class)) {
                        addSuppressed = it;
                        break;
                    }
                }
            }
            addSuppressedMethod = addSuppressed;

            Method method = null;

            for (Method it : methods) {
                if (Intrinsics.areEqual(it.getName(), "getSuppressed")) {
                    method = it;
                    break;
                }
            }

            getSuppressedMethod = method;
        }
    }

}
