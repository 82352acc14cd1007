// Stand-in for the Facebook SDK, which can't be had here. The signed-in account comes from the system properties
// signin.facebook.id and .name, and Graph "me" fields from signin.facebook.<field> (see FacebookActivity); with no id the login is cancelled.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/** The login screen: finishes at once with the settings' account, or cancelled when signin.facebook.id is unset. */
public class FacebookActivity extends Activity {
    public static final String SETTING = "signin.facebook.";
    public static final String ID = SETTING + "id";
    public static final String NAME = SETTING + "name";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (System.getProperty(ID, "").isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putExtra(ID, System.getProperty(ID)).putExtra(NAME, System.getProperty(NAME)));
        }
        finish();
    }
}
