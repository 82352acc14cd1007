package com.gartenex.dinsowmini.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.gartenex.dinsowmini.activity.workmode.WorkModeActivity;
import com.gartenex.dinsowmini.core.DsmnException;
import com.gartenex.dinsowmini.core.DsmnUtility;
import com.gartenex.dinsowmini.core.Logger;
import com.gartenex.dinsowmini.core.data.DsmnUser;
import com.gartenex.dinsowmini.lib.db.DsmnDbDataAccess;

/**
 * The app's start: makes the shared elder folder, then opens the work-mode screen when a user is
 * stored, else the login screen (which clears local data before a sign-in).
 */
public class DsmnLauncherActivity extends AppCompatActivity {

    private final static String CLASSNAME = "DsmnLauncherActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String functionName = DsmnUtility.createFunctionName(CLASSNAME, "onCreate");

        // The shared elder folder, in which each elder's folders are made with mkdir()
        DsmnUtility.createLocalDirectory(DsmnUtility.getLocalElderDirPath(this, ""));

        Class<?> next = DsmnLoginActivity.class;
        try {
            DsmnUser user = DsmnDbDataAccess.getUser(this);
            if (user.getUserId() != null && !user.getUserId().isEmpty()) {
                next = WorkModeActivity.class;
            }
        } catch (DsmnException e) {
            Logger.d(functionName + "no stored user: " + e.getErrorCode());
        }
        startActivity(new Intent(this, next));
        finish();
    }
}
