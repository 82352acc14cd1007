/*
 * Checks DsmnCrypto's transport encryption, which turns text into lowercase hex and back, and the
 * server-location auth data, whose decrypted text starts with today's date.
 */
package com.gartenex.dinsowmini.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import android.app.Application;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DsmnCryptoTest {
    @Test
    public void transportEncryptionRoundTripsAsHex() {
        String clear = "user@example.org_\u0e2a\u0e27\u0e31\u0e2a\u0e14\u0e35";
        String enc = DsmnCrypto.encryptData(clear);
        // The output length must be a whole multiple of 32 hex digits, that is, of 16 bytes.
        assertTrue(enc.matches("([0-9a-f]{32})+"));
        assertNotEquals(clear, enc);
        assertEquals(clear, DsmnCrypto.decryptData(enc));
        assertEquals("", DsmnCrypto.encryptData(""));
        // Input that is not hex decrypts to an empty string rather than throwing.
        assertEquals("", DsmnCrypto.decryptData("zz"));
    }

    @Test
    public void serverLocationAuthDataCarriesTodaysIsoDate() {
        String clear = DsmnCrypto.decryptData(DsmnCrypto.createServerLocationAuthData());
        // The first 10 characters of an ISO 8601 timestamp are the yyyy-MM-dd date.
        String today = DsmnUtility.formatDateAsISO8601(new Date()).substring(0, 10);
        assertTrue(clear, clear.startsWith(today));
        assertTrue(clear.contains("_"));
    }
}
