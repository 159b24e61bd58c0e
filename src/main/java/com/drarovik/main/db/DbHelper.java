/*
 * Opens download.db once and keeps a single DaoSession over its writable database.
 */
package com.drarovik.main.db;

import android.content.Context;

/**
 * Opens the plug-in's database and keeps the one DaoSession that every DaoHelper uses.
 */
public class DbHelper {
    private static final String DB_NAME = "download.db";
    private static DbHelper instance;
    private final DaoSession daoSession;

    private DbHelper(Context context) {
        MySqlLiteOpenHelper helper = new MySqlLiteOpenHelper(context, DB_NAME, null);
        daoSession = new DaoMaster(helper.getWritableDb()).newSession();
    }

    /**
     * Must run before getInstance, which returns null until then; each call opens a new session,
     * and only the application context is kept.
     */
    public static void init(Context context) {
        instance = new DbHelper(context.getApplicationContext());
    }

    public static DbHelper getInstance() {
        return instance;
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }
}
