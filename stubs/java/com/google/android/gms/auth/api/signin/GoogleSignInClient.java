// Plain stand-in for Google's sign-in library (sign-in services are not rebuilt here): a connection
// to the sign-in service that hands out the intent of the host's account picker.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInClient {
    private boolean connected;

    GoogleSignInClient() {
    }

    public void connect() {
        connected = true;
    }

    public void disconnect() {
        connected = false;
    }

    /**
     * The picker answers with an activity result whose Intent carries GoogleSignIn.EXTRA_EMAIL and
     * GoogleSignIn.EXTRA_ID_TOKEN.
     */
    public Intent getSignInIntent() {
        if (!connected) {
            throw new IllegalStateException("GoogleSignInClient is not connected");
        }
        return new Intent(GoogleSignIn.ACTION_SIGN_IN);
    }
}
