/*
 * Receives sign-in callbacks over a binder under the ISignInCallbacks descriptor and turns
 * incoming transactions into calls on SignInCallbacks. dispatchTransaction reads each code's
 * arguments from the parcel in a fixed order and checks with enforceNoDataAvail that none are
 * left. It then writes an empty no-exception reply. Subclasses implement onResult to receive the
 * one result that is passed on.
 */
package signin.callback;

import android.os.Parcel;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.signin.internal.zaa;
import com.google.android.gms.signin.internal.zag;
import com.google.android.gms.signin.internal.zak;

import binder.BinderStub;
import binder.ParcelCodec;

public abstract class SignInCallbackStub extends BinderStub implements SignInCallbacks {

    public SignInCallbackStub() {
        // The descriptor passed to BinderStub names the callback interface this stub answers for.
        super("com.google.android.gms.signin.internal.ISignInCallbacks");
    }

    // Codes 3, 4, 6, 7 and 9 are read and ignored; only code 8 is delivered to onResult.
    @Override
    protected final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
        switch (code) {
            case 3: {
                // Arguments must be read in the order they were written: here the ConnectionResult
                // comes before the zaa.
                ConnectionResult connectionResult = (ConnectionResult) ParcelCodec.readParcelable(data, ConnectionResult.CREATOR);
                zaa signInData = (zaa) ParcelCodec.readParcelable(data, zaa.CREATOR);
                ParcelCodec.enforceNoDataAvail(data);
                break;
            }
            case 4: {
                Status status = (Status) ParcelCodec.readParcelable(data, Status.CREATOR);
                ParcelCodec.enforceNoDataAvail(data);
                break;
            }
            case 6: {
                Status status = (Status) ParcelCodec.readParcelable(data, Status.CREATOR);
                ParcelCodec.enforceNoDataAvail(data);
                break;
            }
            case 7: {
                Status status = (Status) ParcelCodec.readParcelable(data, Status.CREATOR);
                GoogleSignInAccount googleSignInAccount = (GoogleSignInAccount) ParcelCodec.readParcelable(data, GoogleSignInAccount.CREATOR);
                ParcelCodec.enforceNoDataAvail(data);
                break;
            }
            case 8: {
                zak result = (zak) ParcelCodec.readParcelable(data, zak.CREATOR);
                ParcelCodec.enforceNoDataAvail(data);
                // onResult runs only after the whole parcel has been read and checked.
                onResult(result);
                break;
            }
            case 9: {
                zag authRecord = (zag) ParcelCodec.readParcelable(data, zag.CREATOR);
                ParcelCodec.enforceNoDataAvail(data);
                break;
            }
            default:
                // Unknown codes return false without writing a reply.
                return false;
        }
        // Each handled code, including the ones whose values are dropped, gets an empty reply with
        // no exception and returns true.
        reply.writeNoException();
        return true;
    }
}
