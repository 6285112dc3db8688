package com.obvevex.ayapatalk.util;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Reads and writes the app's values in the default shared preferences. A value that was never
 * saved reads as "".
 */
public class Preference {

    public static String showPreference(String key, Context context) {
        // A key that was never saved reads as "", never null.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, "");
    }

    public static void savePreference(String key, String value, Context context) {
        // commit() writes synchronously, so a read right after the call sees the value.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).commit();
    }
}
