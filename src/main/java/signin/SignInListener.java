/*
 * Sign-in client contract that adds result delivery and a disconnect call to Api.Client.
 */
package signin;

import api.Api;
import signin.callback.SignInCallbacks;

public interface SignInListener extends Api.Client {
    void onResult(SignInCallbacks result);
    void disconnect();
}
