package com.zenvodor.timepasschat.service;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.zenvodor.timepasschat.R;

/**
 * Google sign-in for a fragment: the sign-in button opens the account picker, and the picker's
 * activity result comes back through the fragment's onActivityResult.
 */
public class GoogleSignInService {
    private static final int RC_SIGN_IN = 9001;

    private final Fragment fragment;
    private final GoogleSignInClient googleSignInClient;

    public GoogleSignInService(Fragment fragment, Activity activity) {
        this.fragment = fragment;
        this.googleSignInClient = GoogleSignIn.getClient();
    }

    public void activateGoogleSignIn(View view) {
        view.findViewById(R.id.sign_in_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });
    }

    private void signIn() {
        // Started from the fragment, so the result is delivered to the fragment and not only to
        // the activity.
        fragment.startActivityForResult(googleSignInClient.getSignInIntent(), RC_SIGN_IN);
    }

    /**
     * Results of other requests are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data, Callback callback) {
        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = GoogleSignIn.getSignInResultFromIntent(data);
            if (result.isSuccess()) {
                callback.onSuccess(result);
            } else {
                callback.onFailure(result);
            }
        }
    }

    public void onStart() {
        googleSignInClient.connect();
    }

    public void onStop() {
        googleSignInClient.disconnect();
    }

    public interface Callback {
        void onSuccess(GoogleSignInResult googleSignInResult);

        void onFailure(GoogleSignInResult googleSignInResult);
    }
}
