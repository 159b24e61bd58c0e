/*
 * Database open helper built on DaoMaster.OpenHelper: it passes name and cursor factory through,
 * and its schema-upgrade handler has an empty body.
 */
package com.drarovik.main.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.greenrobot.greendao.database.Database;

/**
 * 
 * 数据库更新 类
 *
 */

public class MySqlLiteOpenHelper extends DaoMaster.OpenHelper {
	public MySqlLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
		super(context, name, factory);
	}

	@Override
	public void onUpgrade(Database db, int oldVersion, int newVersion) {
	}
}
