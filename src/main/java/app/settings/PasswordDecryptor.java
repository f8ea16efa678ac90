/*
 * Decrypts a Base64 string with OpenSSL-compatible aes256 using a fixed key, and falls back to the
 * input.
 */
package app.settings;

import android.util.Base64;

import java.io.IOException;
import java.security.GeneralSecurityException;

import org.apache.commons.ssl.OpenSSL;

public abstract class PasswordDecryptor {

    public static final char[] DECRYPTION_KEY = "DECRYPTION_KEY_PLACEHOLDER".toCharArray();

    public static String decryptBase64(String input) {
        try {
            byte[] encrypted = Base64.decode(input, Base64.DEFAULT);
            byte[] decrypted = OpenSSL.decrypt("aes256", DECRYPTION_KEY, encrypted);
            return new String(decrypted);
        } catch (IOException | GeneralSecurityException | RuntimeException ex) {
            ex.printStackTrace();
        }

        // Any decode or decrypt failure returns the input unchanged, so callers cannot tell
        // plaintext from failure.
        return input;
    }
}
