package com.drarovik.main.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The plug-in's preferences. The stored "user_id" owns every record and names the download
 * folder.
 */
public class SharedPrefUtil {
    private static final String NAME = "download_prefs";
    private static SharedPrefUtil instance;
    private final SharedPreferences preferences;

    private SharedPrefUtil(Context context) {
        preferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * Must run before getInstance(), which returns null until then. Each call replaces the
     * instance. The application context is kept, so no activity is held.
     */
    public static void init(Context context) {
        instance = new SharedPrefUtil(context.getApplicationContext());
    }

    public static SharedPrefUtil getInstance() {
        return instance;
    }

    /**
     * The value is unboxed, so a null throws NullPointerException.
     */
    public void putLong(String key, Long value) {
        preferences.edit().putLong(key, value).apply();
    }

    /**
     * 0 until a user id is stored.
     */
    public Long getUserID() {
        return preferences.getLong("user_id", 0L);
    }
}
