/*
 * Sets up the greenDAO schema for the three entity tables. createAllTables runs each DAO's CREATE
 * statement, and the constructor registers the same three DAO classes so their configs fill
 * daoConfigMap. newSession passes that map on to a DaoSession.
 */
package com.drarovik.main.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 1): knows all DAOs and creates their tables.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Both the master and OpenHelper pass this number to greenDAO; OpenHelper hands it on to the
     * Android open helper with the database file.
     */
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        GradeDao.createTable(db, ifNotExists);
        GradeHourDao.createTable(db, ifNotExists);
        ThreadInforDao.createTable(db, ifNotExists);
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(GradeDao.class);
        registerDaoClass(GradeHourDao.class);
        registerDaoClass(ThreadInforDao.class);
    }

    /**
     * Session identity scope means loading one row twice through a session yields the same cached
     * object.
     */
    public DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Calls {@link #createAllTables(Database, boolean)} in {@link #onCreate(Database)}.
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            // With ifNotExists false each CREATE fails if its table exists; onCreate runs only
            // when the database file is new.
            createAllTables(db, false);
        }
    }
}
