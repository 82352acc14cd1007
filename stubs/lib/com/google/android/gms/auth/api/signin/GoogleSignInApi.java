// Stand-in for Google Sign-In (Google Play services), which can't be had here. The signed-in account comes from
// the system properties signin.google.id, .name, .email and .photo (see SignInHubActivity); with no id the sign-in is cancelled.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

/** Keeps the signed-in account from a successful sign-in until sign-out. */
public class GoogleSignInApi {
    private static final int SUCCESS = 0;
    private static final int SIGN_IN_REQUIRED = 4;
    private static final int SIGN_IN_CANCELLED = 12501;

    private GoogleSignInAccount signedIn;

    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent(client.getContext(), SignInHubActivity.class);
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        GoogleSignInAccount account = account(data);
        if (account == null) {
            return new GoogleSignInResult(null, new Status(SIGN_IN_CANCELLED));
        }
        signedIn = account;
        return new GoogleSignInResult(account, new Status(SUCCESS));
    }

    /** Done at once when signed in; else the device's account (the settings) signs in without a screen, later. */
    public OptionalPendingResult<GoogleSignInResult> silentSignIn(GoogleApiClient client) {
        if (signedIn != null) {
            return new OptionalPendingResult<>(new GoogleSignInResult(signedIn, new Status(SUCCESS)), true);
        }
        signedIn = account(SignInHubActivity.account());
        GoogleSignInResult result = new GoogleSignInResult(signedIn, new Status(signedIn == null ? SIGN_IN_REQUIRED : SUCCESS));
        return new OptionalPendingResult<>(result, false);
    }

    public PendingResult<Status> signOut(GoogleApiClient client) {
        signedIn = null;
        return new PendingResult<>(new Status(SUCCESS));
    }

    private static GoogleSignInAccount account(Intent data) {
        String id = data == null ? null : data.getStringExtra(SignInHubActivity.ID);
        if (id == null) {
            return null;
        }
        String photo = data.getStringExtra(SignInHubActivity.PHOTO);
        return new GoogleSignInAccount(id, data.getStringExtra(SignInHubActivity.NAME),
                data.getStringExtra(SignInHubActivity.EMAIL), photo == null ? null : Uri.parse(photo));
    }
}
