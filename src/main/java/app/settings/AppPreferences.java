/*
 * Wraps a SharedPreferences store so every string value passes through AES-CBC on write and on
 * read: encodeValue puts a fresh random 16-byte IV in front of the ciphertext and Base64-encodes
 * both, and decodeValue splits them again. Typed getters read the decrypted string and parse it.
 * Every method delegates to sharedPreferences, so it must be assigned before any call.
 */
package app.settings;

import android.content.SharedPreferences;
import android.util.Base64;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Preferences whose values are kept encrypted (AES, Base64 text) in the backing store; keys are
 * stored as given. Numbers and booleans are stored as encrypted strings and parsed on reading.
 */
public final class AppPreferences implements SharedPreferences {

    public SharedPreferences sharedPreferences;

    /**
     * Built once in the constructor from a 32-byte SHA-256 digest, which makes it an AES-256 key;
     * if building fails it stays null, every encode then throws and every decode returns null.
     */
    public final SecretKeySpec key;

    public AppPreferences() {
        SecretKeySpec spec = null;
        try {
            // The digest depends only on the class name, so every instance gets the same key and
            // can read values written by any other instance.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(AppPreferences.class.getName().getBytes("UTF-8"));
            spec = new SecretKeySpec(digest, "AES");
        } catch (Exception e) {
        }
        key = spec;
    }

    public static String encodeValue(AppPreferences prefs, String value) {
        if (value == null) {
            return null;
        }
        try {
            // A new random IV for each value means the same plaintext stored twice gives different
            // text, so stored values cannot be compared in encrypted form.
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, prefs.key, new IvParameterSpec(iv));
            byte[] data = cipher.doFinal(value.getBytes("UTF-8"));
            // Bytes 0 to 15 hold the IV and the rest hold the ciphertext; for example, a 5-byte
            // value pads to 16 bytes of ciphertext, giving 32 bytes before Base64 and 44
            // characters after.
            byte[] out = new byte[16 + data.length];
            System.arraycopy(iv, 0, out, 0, 16);
            System.arraycopy(data, 0, out, 16, data.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            // Encryption failures reach the caller as an unchecked exception, and nothing is
            // stored.
            throw new IllegalStateException(e);
        }
    }

    /** Null when the stored text does not decrypt; the getters then give their default. */
    public static String decodeValue(AppPreferences prefs, String value) {
        if (value == null) {
            return null;
        }
        try {
            // Text that decodes to fewer than 16 bytes, or has bad padding, throws and falls to
            // the catch, which gives null.
            byte[] in = Base64.decode(value, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, prefs.key, new IvParameterSpec(in, 0, 16));
            return new String(cipher.doFinal(in, 16, in.length - 16), "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public Map<String, ?> getAll() {
        Map<String, Object> result = new HashMap<>();
        for (Map.Entry<String, ?> entry : sharedPreferences.getAll().entrySet()) {
            if (entry.getValue() instanceof String) {
                // Strings are decrypted, and one that fails shows up as null under its key;
                // non-string values pass through unchanged.
                result.put(entry.getKey(), decodeValue(this, (String) entry.getValue()));
            } else {
                result.put(entry.getKey(), entry.getValue());
            }
        }
        return result;
    }

    @Override
    public String getString(String k, String defValue) {
        // Reads with a null default, so a missing key and an undecryptable value both fall back to
        // defValue.
        String value = decodeValue(this, sharedPreferences.getString(k, null));
        return value != null ? value : defValue;
    }

    @Override
    public Set<String> getStringSet(String k, Set<String> defValues) {
        Set<String> stored = sharedPreferences.getStringSet(k, null);
        if (stored == null) {
            return defValues;
        }
        Set<String> result = new HashSet<>();
        for (String value : stored) {
            // Each member is decrypted on its own; members that fail become null and collapse into
            // a single null entry of the set.
            result.add(decodeValue(this, value));
        }
        return result;
    }

    @Override
    public int getInt(String k, int defValue) {
        String value = getString(k, null);
        // A value that decrypts but is not a number throws NumberFormatException instead of
        // returning defValue.
        return value != null ? Integer.parseInt(value) : defValue;
    }

    @Override
    public long getLong(String k, long defValue) {
        String value = getString(k, null);
        return value != null ? Long.parseLong(value) : defValue;
    }

    @Override
    public float getFloat(String k, float defValue) {
        String value = getString(k, null);
        return value != null ? Float.parseFloat(value) : defValue;
    }

    @Override
    public boolean getBoolean(String k, boolean defValue) {
        String value = getString(k, null);
        // Boolean.parseBoolean treats any text other than "true", ignoring case, as false.
        return value != null ? Boolean.parseBoolean(value) : defValue;
    }

    @Override
    public boolean contains(String k) {
        // Checks the raw key only, so it returns true even for a value that no longer decrypts and
        // that getString would replace with the default.
        return sharedPreferences.contains(k);
    }

    @Override
    public EncryptingEditor edit() {
        return new EncryptingEditor(this);
    }

    @Override
    public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        sharedPreferences.registerOnSharedPreferenceChangeListener(listener);
    }

    @Override
    public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        sharedPreferences.unregisterOnSharedPreferenceChangeListener(listener);
    }
}
