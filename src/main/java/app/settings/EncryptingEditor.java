/*
 * Wraps a SharedPreferences editor and passes every stored value through
 * AppPreferences.encodeValue before writing it to an editor of the preferences' underlying
 * SharedPreferences. Numbers and booleans are turned into strings first, so every value this class
 * writes lands as an encoded string or string set.
 */
package app.settings;

import android.content.SharedPreferences.Editor;

import java.util.HashSet;
import java.util.Set;

public final class EncryptingEditor implements Editor {

    public final Editor delegate;

    public final AppPreferences prefs;

    public EncryptingEditor(AppPreferences preferences) {
        prefs = preferences;

        // Each instance gets one underlying editor, and puts accumulate in it until commit or
        // apply.
        delegate = prefs.sharedPreferences.edit();
    }

    @Override
    public Editor putString(String key, String value) {
        value = AppPreferences.encodeValue(prefs, value);

        delegate.putString(key, value);

        // Returning this wrapper rather than the delegate keeps chained calls going through
        // encoding.
        return this;
    }

    @Override
    public Editor putStringSet(String key, Set<String> values) {
        Set<String> result = new HashSet<>();

        // Each member is encoded separately, and a null set makes this loop throw
        // NullPointerException.
        for (String value : values) {
            result.add(AppPreferences.encodeValue(prefs, value));
        }

        delegate.putStringSet(key, result);

        return this;
    }

    @Override
    public Editor putInt(String key, int value) {
        // For example, putInt(key, 3) stores encodeValue(prefs, "3") as a string entry.
        delegate.putString(key, AppPreferences.encodeValue(prefs, Integer.toString(value)));

        return this;
    }

    @Override
    public Editor putLong(String key, long value) {
        delegate.putString(key, AppPreferences.encodeValue(prefs, Long.toString(value)));

        return this;
    }

    @Override
    public Editor putFloat(String key, float value) {
        delegate.putString(key, AppPreferences.encodeValue(prefs, Float.toString(value)));

        return this;
    }

    @Override
    public Editor putBoolean(String key, boolean value) {
        delegate.putString(key, AppPreferences.encodeValue(prefs, Boolean.toString(value)));

        return this;
    }

    @Override
    public Editor remove(String key) {
        delegate.remove(key);
        return this;
    }

    @Override
    public Editor clear() {
        delegate.clear();
        return this;
    }

    @Override
    public boolean commit() {
        return delegate.commit();
    }

    @Override
    public void apply() {
        delegate.apply();
    }
}
