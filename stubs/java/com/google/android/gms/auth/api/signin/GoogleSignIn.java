// Plain stand-in for Google's sign-in library (sign-in services are not rebuilt here): entry points
// for the client and for reading a sign-in result out of the account picker's activity result.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public final class GoogleSignIn {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    public static final String EXTRA_EMAIL = "email";
    public static final String EXTRA_ID_TOKEN = "idToken";

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient() {
        return new GoogleSignInClient();
    }

    /**
     * A missing Intent (the picker was cancelled) or one without an id token is a failed sign-in.
     */
    public static GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null || data.getStringExtra(EXTRA_ID_TOKEN) == null) {
            return new GoogleSignInResult(null);
        }
        return new GoogleSignInResult(new GoogleSignInAccount(data.getStringExtra(EXTRA_EMAIL), data.getStringExtra(EXTRA_ID_TOKEN)));
    }
}
