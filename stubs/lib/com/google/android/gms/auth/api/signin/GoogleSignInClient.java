// Stand-in for Google Sign-In (Google Play services), which can't be had here. The signed-in account comes from
// the system properties signin.google.id, .name, .email and .photo (see SignInHubActivity); with no id the sign-in is cancelled.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
    GoogleSignInClient() {
    }

    /** Forgets the signed-in account, as Auth.GoogleSignInApi.signOut does; the task is complete at once. */
    public Task<Void> signOut() {
        Auth.GoogleSignInApi.signOut(null);
        return new Task<>(null, null);
    }
}
