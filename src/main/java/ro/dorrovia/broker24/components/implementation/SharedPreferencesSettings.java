/*
 * Backs Settings with the default shared preferences of the given context, so values survive
 * restarts and are seen by every instance built on the same application.
 */
package ro.dorrovia.broker24.components.implementation;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import ro.dorrovia.broker24.components.Settings;

/**
 * Settings kept in the application's default shared preferences.
 */
public class SharedPreferencesSettings implements Settings {
    private final SharedPreferences preferences;

    public SharedPreferencesSettings(Context context) {
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Override
    public String getString(String key, String defaultValue) {
        // The default is returned only when the key has never been written.
        return preferences.getString(key, defaultValue);
    }

    /**
     * Written with commit, so the value is stored before the caller moves on.
     */
    @Override
    public void putString(String key, String value) {
        preferences.edit().putString(key, value).commit();
    }
}
