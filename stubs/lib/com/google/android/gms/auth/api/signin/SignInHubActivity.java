// Stand-in for Google Sign-In (Google Play services), which can't be had here. The signed-in account comes from
// the system properties signin.google.id, .name, .email and .photo (see SignInHubActivity); with no id the sign-in is cancelled.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/** The account chooser: finishes at once with the settings' account, or cancelled when signin.google.id is unset. */
public class SignInHubActivity extends Activity {
    static final String ID = "signin.google.id";
    static final String NAME = "signin.google.name";
    static final String EMAIL = "signin.google.email";
    static final String PHOTO = "signin.google.photo";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent result = account();
        setResult(result == null ? RESULT_CANCELED : RESULT_OK, result);
        finish();
    }

    static Intent account() {
        if (System.getProperty(ID, "").isEmpty()) {
            return null;
        }
        Intent result = new Intent();
        for (String key : new String[] {ID, NAME, EMAIL, PHOTO}) {
            result.putExtra(key, System.getProperty(key));
        }
        return result;
    }
}
