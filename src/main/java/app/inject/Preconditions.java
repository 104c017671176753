package app.inject;

/**
 * Static helpers only; abstract so it is never instantiated.
 */
public abstract class Preconditions {

    /**
     * Ensures that the subject of a precondition error message has been set/provided.
     */
    public static void checkSet(Object reference, Class componentClass) {
        if(reference == null) {
            // getCanonicalName() is null for anonymous or local classes, giving "null must be
            // set".
            throw new IllegalStateException(componentClass.getCanonicalName() + " must be set");
        }
    }

    /**
     * Ensures that an object reference passed as a parameter to the calling method is not null.
     *
     * @param reference an object reference
     * @return the non-null reference that was validated
     * @throws NullPointerException if {@code reference} is null
     */
    public static Object checkNotNullObject(Object reference) {
        // Returns the argument so the check can be used inline in an expression.
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }

    /**
     * Ensures that a non-@Nullable method does not return null.
     *
     * @param reference an object reference
     * @return the non-null reference that was validated
     * @throws NullPointerException if {@code reference} is null
     */
    public static Object checkProvided(Object reference) {
        if (reference == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
        return reference;
    }

}
