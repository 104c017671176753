/*
 * Callback contract for the result that SignInCallbackStub delivers from code 8.
 */
package signin.callback;

import android.os.IInterface;

import com.google.android.gms.signin.internal.zak;

public interface SignInCallbacks extends IInterface {
    void onResult(zak result);
}
