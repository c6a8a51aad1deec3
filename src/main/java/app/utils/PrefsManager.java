/*
 * Wraps the private preferences file app_prefs for strings and booleans; every instance from
 * getInstance reads and writes that same file.
 */
package app.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's key/value settings, one shared preferences file.
 */
public class PrefsManager {

    public static final String policyAgreedKey = "policy_agreed";
    /**
     * Same key string as policyAgreedKey, so both names read and write one stored value.
     */
    public static final String KEY_START_COMPLETED = policyAgreedKey;

    private final SharedPreferences prefs;

    private PrefsManager(Context context) {
        // The application context keeps an activity passed in from being held.
        prefs = context.getApplicationContext().getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
    }

    /** The framework keeps one preferences object per file, so every instance sees the same values. */
    public static PrefsManager getInstance(Context context) {
        return new PrefsManager(context);
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public void storeString(String key, String value) {
        // apply updates memory at once and writes to disk in the background, returning no success
        // flag.
        prefs.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public void saveBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }
}
