/*
 * Client builder that SignInConstants pairs with the internal sign-in key; its buildClient never
 * returns a client, since throw null raises a NullPointerException.
 */
package signin;

import android.content.Context;
import android.os.Looper;

import api.Api;
import api.ApiClient;
import common.ClientSettings;

final class InternalSignInFactory extends Api.ClientBuilder {

    @Override
    public final Api.Client buildClient(Context context, Looper looper, ClientSettings clientSettings, Object options, ApiClient.ConnectionCallbacks callbacks, ApiClient.OnConnectionFailedListener failedListener) {
        throw null;
    }
}
