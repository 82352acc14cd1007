// Stand-in for Google Sign-In (Google Play services), which can't be had here. The signed-in account comes from
// the system properties signin.google.id, .name, .email and .photo (see SignInHubActivity); with no id the sign-in is cancelled.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;

public final class GoogleSignIn {
    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }
}
