/*
 * Writes the module's errors under one fixed tag; info logs take the caller's tag.
 */
package com.drarovik.main.utils;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "DownloadModule";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
