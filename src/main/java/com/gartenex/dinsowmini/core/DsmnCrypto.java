/*
 * Encrypts and decrypts text with AES in CBC mode with PKCS7 padding, using a fixed key and IV
 * built from the string constants, and builds an encrypted auth string from the current time.
 * encryptData turns UTF-8 text into a lowercase hex string and decryptData turns that hex back
 * into text, so both must use the same key, IV and hex form. Neither method throws the checked
 * crypto exceptions: each failure is logged and "" is returned, which a caller cannot tell apart
 * from the result for empty input. createServerLocationAuthData calls encryptData for its result.
 */
package com.gartenex.dinsowmini.core;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Date;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class DsmnCrypto {

    /**
     * Key and IV for encrypting data exchanged between server and app
     */
    private static final String ENC_KEY_TRANSPORT = "PLACEHOLDER_TRANSPORT_KEY_32BYTE";
    /**
     * The key is copied into a 32-byte array (AES-256) and this IV into a 16-byte array, the AES
     * block size; a longer string makes System.arraycopy throw, and a shorter one leaves the rest
     * of the array at zero.
     */
    private static final String ENC_IV_TRANSPORT = "PLACEHOLDER_IV16";
    /**
     * Read only by createServerLocationAuthData, where it is joined after the timestamp.
     */
    private static final String SERVER_LOCATION_SECRET_PASSWORD = "PLACEHOLDER_SECRET";

    private static final String CLASSNAME = "DsmnCrypto";

    /**
     * Returns the ciphertext as lowercase hex, two characters per byte; PKCS7 pads to the next
     * multiple of 16, so 5 UTF-8 bytes give 16 bytes and 32 hex characters, while exactly 16 bytes
     * gain a full padding block and give 64.
     */
    public static String encryptData(String clearText) {
        String strEncryptedData = "";
        String funcName = DsmnUtility.createFunctionName(CLASSNAME, "encryptData");

        // Empty input returns "" without using the cipher; a null input throws
        // NullPointerException here.
        if (clearText.length() <= 0)
            return strEncryptedData;

        try {
            byte keyBytes[] = new byte[32];
            byte ivBytes[] = new byte[16];
            byte keyDefaultBytes[] = ENC_KEY_TRANSPORT.getBytes("UTF-8");
            byte ivDefaultBytes[] = ENC_IV_TRANSPORT.getBytes("UTF-8");
            byte clearTextFinal[] = clearText.getBytes("UTF-8");

            System.arraycopy(keyDefaultBytes, 0, keyBytes, 0, keyDefaultBytes.length);
            System.arraycopy(ivDefaultBytes, 0, ivBytes, 0, ivDefaultBytes.length);

            SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");
            IvParameterSpec ivSpec = new IvParameterSpec(ivBytes);
            // A new Cipher is made on each call, so no cipher state is shared between calls.
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
            byte[] encrypted = cipher.doFinal(clearTextFinal);
            StringBuilder sb = new StringBuilder();
            for (byte b : encrypted) {
                // %02x keeps the leading zero, so byte 0x0a becomes "0a", and a negative byte such
                // as -1 becomes "ff".
                sb.append(String.format("%02x", b));
            }
            strEncryptedData = sb.toString();
        } catch(UnsupportedEncodingException ex) {
            Logger.e(funcName + ex.getMessage());
        } catch(NoSuchAlgorithmException ex) {
            Logger.e(funcName + ex.getMessage());
        } catch(NoSuchPaddingException ex) {
            Logger.e(funcName + ex.getMessage());
        } catch(InvalidAlgorithmParameterException ex) {
            Logger.e(funcName + ex.getMessage());
        } catch(InvalidKeyException ex) {
            Logger.e(funcName + ex.getMessage());
        } catch(BadPaddingException ex) {
            Logger.e(funcName + ex.getMessage());
        } catch(IllegalBlockSizeException ex) {
            Logger.e(funcName + ex.getMessage());
        }

        return strEncryptedData;
    }

    /**
     * Reverses encryptData: it parses the hex into bytes, decrypts them with the same key and IV,
     * and returns the text, or "" if the input is empty or any step fails.
     */
    public static String decryptData(String encryptedData) {
        String strDecryptedData = "";
        String funcName = DsmnUtility.createFunctionName(CLASSNAME, "decryptData");

        if (encryptedData.length() <= 0)
            return strDecryptedData;

        try {
            byte keyBytes[] = new byte[32];
            byte ivBytes[] = new byte[16];
            byte keyDefaultBytes[] = ENC_KEY_TRANSPORT.getBytes("UTF-8");
            byte ivDefaultBytes[] = ENC_IV_TRANSPORT.getBytes("UTF-8");
            int len = encryptedData.length();
            byte encryptedBytes[] = new byte[len / 2];

            for (int i = 0; i < len; i+=2) {
                if ((i+1) <= (len -1)) {
                    // Each pair of hex digits becomes one byte, high digit first: "1f" gives (1 <<
                    // 4) + 15 = 31.
                    encryptedBytes[i / 2] = (byte) ((Character.digit(encryptedData.charAt(i), 16) << 4) + Character.digit(encryptedData.charAt(i + 1), 16));
                } else {
                    encryptedBytes[i / 2] = (byte) ((Character.digit(encryptedData.charAt(i), 16) << 4));
                }
            }

            System.arraycopy(keyDefaultBytes, 0, keyBytes, 0, keyDefaultBytes.length);
            System.arraycopy(ivDefaultBytes, 0, ivBytes, 0, ivDefaultBytes.length);

            SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");
            IvParameterSpec ivSpec = new IvParameterSpec(ivBytes);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
            // A wrong key, altered data or a length that is not a multiple of 16 makes doFinal
            // throw BadPaddingException or IllegalBlockSizeException, which the catches below
            // handle.
            byte[] decrypted = cipher.doFinal(encryptedBytes);

            strDecryptedData = new String(decrypted);
        } catch(UnsupportedEncodingException ex) {
            Logger.e(funcName + ex.getMessage());
        } catch(NoSuchAlgorithmException ex) {
            Logger.e(funcName + ex.getMessage());
        } catch(NoSuchPaddingException ex) {
            Logger.e(funcName + ex.getMessage());
        } catch(InvalidAlgorithmParameterException ex) {
            Logger.e(funcName + ex.getMessage());
        } catch(InvalidKeyException ex) {
            Logger.e(funcName + ex.getMessage());
        } catch(BadPaddingException ex) {
            Logger.e(funcName + ex.getMessage());
        } catch(IllegalBlockSizeException ex) {
            Logger.e(funcName + ex.getMessage());
        }

        return strDecryptedData;
    }

    /**
     * Joins the current time, as formatted by DsmnUtility.formatDateAsISO8601, to the secret as
     * timestamp_secret and returns that string encrypted, so the output changes whenever the
     * timestamp text changes; if encryption fails the result is "".
     */
    public static String createServerLocationAuthData() {
        String strAuthDataOriginalData = "";
        String strAuthDataEncryptedData = "";

        strAuthDataOriginalData = DsmnUtility.formatDateAsISO8601(new Date());
        strAuthDataOriginalData = strAuthDataOriginalData + "_" + SERVER_LOCATION_SECRET_PASSWORD;

        strAuthDataEncryptedData = DsmnCrypto.encryptData(strAuthDataOriginalData);

        return strAuthDataEncryptedData;
    }
}
