// Stand-in for Google Sign-In (Google Play services), which can't be had here. The signed-in account comes from
// the system properties signin.google.id, .name, .email and .photo (see SignInHubActivity); with no id the sign-in is cancelled.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

public class GoogleSignInAccount {
    private final String id;
    private final String displayName;
    private final String email;
    private final Uri photoUrl;

    GoogleSignInAccount(String id, String displayName, String email, Uri photoUrl) {
        this.id = id;
        this.displayName = displayName;
        this.email = email;
        this.photoUrl = photoUrl;
    }

    public String getId() {
        return id;
    }

    /** Null, as Google Sign-In gives: the app's options never call requestIdToken. */
    public String getIdToken() {
        return null;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }

    public Uri getPhotoUrl() {
        return photoUrl;
    }
}
