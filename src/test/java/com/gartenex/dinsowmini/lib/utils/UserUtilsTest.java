/*
 * Builds the logon, logout and forced-logout authentication strings with UserUtils and passes each
 * through DsmnCrypto's encryption and decryption. It then checks the decrypted layout: seven
 * fields split on the pipe, starting with the action and a UTC time from today.
 */
package com.gartenex.dinsowmini.lib.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.gartenex.dinsowmini.core.DsmnCrypto;
import com.gartenex.dinsowmini.core.DsmnUtility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UserUtilsTest {
    @Test
    public void authDataNamesItsActionTimeAndDeviceAfterTransportEncryption() {
        String[] built = {
                UserUtils.createUserAuthData("g", "Google", "sdk_gphone64_arm64", "key-1"),
                UserUtils.createUserLogoutAuthData("g", "Google", "sdk_gphone64_arm64", "key-1"),
                UserUtils.createForceLogoutUserAuthData("g", "Google", "sdk_gphone64_arm64", "key-1")};
        String[] actions = {"logon", "logout", "forcelogout"};
        // Only the date part is compared, the first ten characters of the ISO 8601 text, since the
        // exact time can't be known in advance.
        String today = DsmnUtility.formatDateAsISO8601(new Date()).substring(0, 10);
        for (int i = 0; i < built.length; i++) {
            String[] parts = DsmnCrypto.decryptData(DsmnCrypto.encryptData(built[i])).split("\\|");
            assertEquals(7, parts.length);
            assertEquals(actions[i], parts[0]);
            assertTrue(parts[1], parts[1].startsWith(today) && parts[1].endsWith("Z"));
            // Fields two to six hold, in order, the first argument, the fixed text android, the
            // fourth argument, then the second and third, so the argument order differs from the
            // field order.
            assertArrayEquals(new String[]{"g", "android", "key-1", "Google", "sdk_gphone64_arm64"},
                    Arrays.copyOfRange(parts, 2, 7));
        }
    }
}
