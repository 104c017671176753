/*
 * Client builder behind the public sign-in API in SignInConstants: it turns the connection inputs
 * into a SignInClientImpl and derives that client's bundle from the same client settings it passes
 * in.
 */
package signin;

import android.content.Context;
import android.os.Looper;

import api.Api;
import api.ApiClient;
import com.google.android.gms.signin.internal.SignInClientImpl;
import common.ClientSettings;

final class SignInClientFactory extends Api.ClientBuilder {

    @Override
    public final Api.Client buildClient(Context context,
                                                    Looper looper,
                                                    ClientSettings clientSettings,
                                                    Object options,
                                                    ApiClient.ConnectionCallbacks callbacks,
                                                    ApiClient.OnConnectionFailedListener failedListener) {
        // The cast throws ClassCastException unless options is null or a SignInOptions.
        SignInOptions signInOptions = (SignInOptions) options;
        return new SignInClientImpl(context, looper, true, clientSettings,
                SignInClientImpl.createBundleFromClientSettings(clientSettings), callbacks, failedListener);
    }
}
