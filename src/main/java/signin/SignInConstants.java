/*
 * Static registry pairing each sign-in Api with its own client key and builder: the public API
 * uses SignInClientFactory, the internal one InternalSignInFactory, next to the profile and email
 * scopes.
 */
package signin;

import com.google.android.gms.common.api.Scope;

import api.Api;

public abstract class SignInConstants {
    public static final Api.ClientKey CLIENT_KEY = new Api.ClientKey();
    public static final Api.ClientKey INTERNAL_CLIENT_KEY = new Api.ClientKey();
    /**
     * Declared above API because static fields initialize in order; moving it below would pass
     * null into the Api constructor.
     */
    public static final Api.ClientBuilder CLIENT_FACTORY = new SignInClientFactory();
    static final Api.ClientBuilder INTERNAL_CLIENT_FACTORY = new InternalSignInFactory();
    public static final Scope PROFILE_SCOPE = new Scope("profile");
    public static final Scope EMAIL_SCOPE = new Scope("email");
    public static final Api API = new Api("SignIn.API", CLIENT_FACTORY, CLIENT_KEY);
    public static final Api INTERNAL_API = new Api("SignIn.INTERNAL_API", INTERNAL_CLIENT_FACTORY, INTERNAL_CLIENT_KEY);
}
