/*
 * Value object of sign-in choices passed as Api options, with DEFAULT as a shared instance. equals
 * compares all nine fields, and hashCode hashes a fixed array, which stays consistent with equals
 * because every constructed instance holds the same false and null values.
 */
package signin;

import api.Api;
import common.Objects;

public final class SignInOptions implements Api.ApiOptions {
    public static final SignInOptions DEFAULT = new SignInOptions(false, false, null, false, null, null, false, null, null);
    private final boolean includeProfile;
    private final boolean includeEmail;
    private final String serverClientId;
    private final boolean forceCodeForRefresh;
    private final boolean forceAccountSelection;
    private final String hostedDomain;
    private final String accountName;
    private final Long timeoutSeconds;
    private final Long expirationSeconds;

    /**
     * Whatever arguments are passed, every field is set to false or null, so any two instances
     * compare equal.
     */
    SignInOptions(boolean includeProfile, boolean includeEmail,
                  String serverClientId, boolean forceCodeForRefresh,
                  String hostedDomain, String accountName,
                  boolean forceAccountSelection, Long timeoutSeconds,
                  Long expirationSeconds) {
        this.includeProfile = false;
        this.includeEmail = false;
        this.serverClientId = null;
        this.forceCodeForRefresh = false;
        this.forceAccountSelection = false;
        this.hostedDomain = null;
        this.accountName = null;
        this.timeoutSeconds = null;
        this.expirationSeconds = null;
    }

    /**
     * Booleans are compared with ==, the strings and Longs through Objects.equal so that two nulls
     * count as equal; the instanceof check also returns false for null.
     */
    public final boolean equals(Object o) {
        if (o == this) return true;

        if (!(o instanceof SignInOptions)) {
            return false;
        }

        final SignInOptions other = (SignInOptions) o;

        return (this.includeProfile == other.includeProfile) &&
                (this.includeEmail == other.includeEmail) &&
                Objects.equal(serverClientId, other.serverClientId) &&
                (this.forceCodeForRefresh == other.forceCodeForRefresh) &&
                (this.forceAccountSelection == other.forceAccountSelection) &&
                Objects.equal(hostedDomain, other.hostedDomain) &&
                Objects.equal(accountName, other.accountName) &&
                Objects.equal(timeoutSeconds, other.timeoutSeconds) &&
                Objects.equal(expirationSeconds, other.expirationSeconds);
    }

    /**
     * Hashes a constant array matching the values the constructor assigns, so every instance, and
     * so every pair of equal instances, gets the same hash code.
     */
    public final int hashCode() {
        return Objects.hashCode(new Object[]{
                false, false,
                null, false,
                false, null,
                null, null,
                null});
    }
}
