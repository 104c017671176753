/*
 * Represents a two-way outcome: the shared ConstraintsMet instance, or a ConstraintsNotMet value
 * that carries an int reason code; ConstraintsListener receives either kind.
 */
package app.constraints;

import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class ConstraintsState {

    /**
     * Nested subclasses call super(null) to reach this marker constructor, which forwards to the
     * private no-argument one.
     */
    public ConstraintsState(final DefaultConstructorMarker marker) {
        this();
    }

    private ConstraintsState() {
    }

    public static final class ConstraintsMet extends ConstraintsState {

        /**
         * ConstraintsMet has no state and no equals override, so its single INSTANCE is compared
         * by reference.
         */
        public static final ConstraintsMet INSTANCE = new ConstraintsMet();

        private ConstraintsMet() {
            super(null);
        }

    }

    public static final class ConstraintsNotMet extends ConstraintsState {

        private final int reason;

        public ConstraintsNotMet(final int reason) {
            super(null);
            this.reason = reason;
        }

        public final int getReason() {
            return this.reason;
        }

        @Override
        public boolean equals(final Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof ConstraintsNotMet)) {
                return false;
            }
            // Equality rests only on the reason, so new ConstraintsNotMet(3) equals another new
            // ConstraintsNotMet(3).
            return this.reason == ((ConstraintsNotMet) other).reason;
        }

        @Override
        public int hashCode() {
            // Using the reason itself as the hash keeps hashCode consistent with equals.
            return this.reason;
        }

        @Override
        public String toString() {
            return "ConstraintsNotMet(reason=" + this.reason + ')';
        }
    }

}
