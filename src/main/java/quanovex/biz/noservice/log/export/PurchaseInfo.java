/*
 * Holds a purchase state and an optional token, and converts them to and from a small JSON object.
 * toJson writes the state's ordinal and the token. Companion.parse reads that form leniently: it
 * returns null for null, blank or malformed input and for an in-app state without a usable token,
 * and otherwise corrects the state from the token it finds. notPurchased and rewarded build the
 * two token-free states.
 */
package quanovex.biz.noservice.log.export;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import kotlin.text.StringsKt;

import org.json.JSONException;
import org.json.JSONObject;

public final class PurchaseInfo {
    public static final Companion Companion = new Companion(null);
    /**
     * Never null, since the constructor checks it; hashCode and toString dereference it directly.
     */
    private PurchaseState state;
    private String token;

    public enum PurchaseState {
        NOT_PURCHASED,
        PURCHASED_IN_APP,
        PURCHASED_REWARDED
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof PurchaseInfo)) {
            return false;
        }
        PurchaseInfo purchaseInfo = (PurchaseInfo) other;
        if (this.state != purchaseInfo.state) {
            return false;
        }
        return Intrinsics.areEqual(this.token, purchaseInfo.token);
    }

    public int hashCode() {
        // A null token adds 0, so equal objects with null tokens hash alike.
        int iHashCode = this.state.hashCode() * 31;
        String str = this.token;
        return iHashCode + (str == null ? 0 : str.hashCode());
    }

    public PurchaseInfo(PurchaseState state, String str) {
        Intrinsics.checkNotNullParameter(state, "state");
        this.state = state;
        this.token = str;
    }

    public final PurchaseState getState() {
        return this.state;
    }

    public final String getToken() {
        return this.token;
    }

    public String toString() {
        return "[state: " + this.state.name() + ", token: " + this.token + "]";
    }

    public final String toJson() {
        try {
            JSONObject json = new JSONObject();
            json.put("state", this.state.ordinal());
            // Passing a null value to JSONObject.put removes the key, so a null token leaves no
            // "token" key in the output.
            json.put("token", this.token);
            String string = json.toString();
            Intrinsics.checkNotNullExpressionValue(string, "toString(...)");
            return string;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public final PurchaseInfo parse(String data) {
            PurchaseInfo purchaseInfo = null;
            // A null or whitespace-only string gives null, not a NOT_PURCHASED object.
            if (data != null && StringsKt.trim(data).toString().length() != 0) {
                try {
                    JSONObject json = new JSONObject(data);
                    int stateIndex;
                    if (json.has("state")) {
                        stateIndex = json.getInt("state");
                    } else {
                        stateIndex = PurchaseState.NOT_PURCHASED.ordinal();
                    }
                    PurchaseState[] states = PurchaseState.values();
                    // An index outside the enum, for example 7, falls back to NOT_PURCHASED;
                    // stateIndex itself keeps 7, so it matches neither the in-app nor the rewarded
                    // checks below.
                    PurchaseState state = stateIndex >= 0 && stateIndex < states.length ? states[stateIndex] : PurchaseState.NOT_PURCHASED;
                    // A rewarded purchase carries no token
                    if (stateIndex == PurchaseState.PURCHASED_REWARDED.ordinal()) {
                        // Removing the token here keeps the token block below from turning a
                        // rewarded record into an in-app one: {"state":2,"token":"abc"} parses to
                        // PURCHASED_REWARDED with a null token.
                        json.remove("token");
                    }
                    PurchaseState inApp = PurchaseState.PURCHASED_IN_APP;
                    String token;
                    if (stateIndex == inApp.ordinal()) {
                        // An in-app purchase without a usable token is rejected
                        if (!json.has("token")) {
                            return null;
                        }
                        token = json.getString("token");
                        // The literal text "null" counts as no token.
                        if (token.equals("null")) {
                            return null;
                        }
                        Intrinsics.checkNotNull(token);
                        if (StringsKt.trim(token).toString().length() == 0) {
                            return null;
                        }
                    } else {
                        token = null;
                    }
                    // Any stored token decides the state
                    if (json.has("token")) {
                        token = json.getString("token");
                        if (!token.equals("null")) {
                            Intrinsics.checkNotNull(token);
                            if (StringsKt.trim(token).toString().length() != 0) {
                                if (token.length() != 0) {
                                    state = inApp;
                                }
                            } else {
                                // A whitespace-only token counts as no purchase:
                                // {"state":0,"token":" "} parses to NOT_PURCHASED with a null
                                // token.
                                state = PurchaseState.NOT_PURCHASED;
                                token = null;
                            }
                        } else {
                            state = PurchaseState.NOT_PURCHASED;
                            token = null;
                        }
                    }
                    purchaseInfo = new PurchaseInfo(state, token);
                } catch (JSONException e) {
                    // Malformed data yields no purchase info
                }
            }
            return purchaseInfo;
        }

        public final PurchaseInfo notPurchased() {
            return new PurchaseInfo(PurchaseState.NOT_PURCHASED, null);
        }

        public final PurchaseInfo rewarded() {
            return new PurchaseInfo(PurchaseState.PURCHASED_REWARDED, null);
        }
    }
}
