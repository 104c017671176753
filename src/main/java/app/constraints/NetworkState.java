/*
 * Immutable value holding four network flags; equals, hashCode and toString each handle them field
 * by field in constructor order.
 */
package app.constraints;

public final class NetworkState {

    private final boolean connected;

    private final boolean validated;

    private final boolean metered;

    /**
     * Stored positively: true means the network is not roaming, so a roaming check reads
     * !isNotRoaming().
     */
    private final boolean notRoaming;

    /**
     * Arguments run connected, validated, metered, notRoaming; swapping two booleans still
     * compiles, so call sites must keep this order.
     */
    public NetworkState(final boolean isConnected, final boolean isValidated, final boolean isMetered, final boolean isNotRoaming) {
        this.connected = isConnected;
        this.validated = isValidated;
        this.metered = isMetered;
        this.notRoaming = isNotRoaming;
    }

    public final boolean isConnected() {
        return this.connected;
    }

    public final boolean isMetered() {
        return this.metered;
    }

    public final boolean isNotRoaming() {
        return this.notRoaming;
    }

    public final boolean isValidated() {
        return this.validated;
    }

    @Override
    public boolean equals(final Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof NetworkState)) {
            return false;
        }
        final NetworkState that = (NetworkState) other;
        // Any single differing flag makes the two states unequal.
        if (this.connected != that.connected) {
            return false;
        }
        if (this.validated != that.validated) {
            return false;
        }
        if (this.metered != that.metered) {
            return false;
        }
        return this.notRoaming == that.notRoaming;
    }

    @Override
    public int hashCode() {
        // Uses the 31-multiplier chain with Boolean.hashCode (1231 for true, 1237 for false); all
        // four false gives 38079808, and no combination overflows int.
        return (((((Boolean.hashCode(this.connected) * 31) + Boolean.hashCode(this.validated)) * 31) + Boolean.hashCode(this.metered)) * 31) + Boolean.hashCode(this.notRoaming);
    }

    @Override
    public String toString() {
        return "NetworkState(isConnected=" + this.connected + ", isValidated=" + this.validated + ", isMetered=" + this.metered + ", isNotRoaming=" + this.notRoaming + ')';
    }

}
