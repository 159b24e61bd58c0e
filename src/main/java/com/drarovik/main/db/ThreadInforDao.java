/*
 * Maps ThreadInfor entities to the THREAD_INFOR table for greenDAO's AbstractDao. Properties
 * describes the seven columns, createTable and dropTable issue the DDL, and both bindValues
 * methods copy fields into a statement by position. The readEntity methods rebuild the fields from
 * a cursor in the same order. threadId is the primary key in column _id, and after an insert the
 * new row id is written back into the entity. Column positions in Properties, the SQL, binding and
 * reading must stay in step, because each part addresses columns by index.
 */
package com.drarovik.main.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "THREAD_INFOR".
*/
public class ThreadInforDao extends AbstractDao<ThreadInfor, Long> {

    public static final String TABLENAME = "THREAD_INFOR";

    /**
     * Properties of entity ThreadInfor.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property ordinal equals the cursor offset of its column and is one less than its
         * statement bind index. The true flag marks the primary key, which is mapped to _id.
         */
        public final static Property ThreadId = new Property(0, Long.class, "threadId", true, "_id");
        public final static Property UserID = new Property(1, Long.class, "UserID", false, "USER_ID");
        public final static Property HourID = new Property(2, Long.class, "hourID", false, "HOUR_ID");
        public final static Property Url = new Property(3, String.class, "url", false, "URL");
        public final static Property End = new Property(4, Long.class, "end", false, "END");
        public final static Property Start = new Property(5, Long.class, "start", false, "START");
        public final static Property Finish = new Property(6, Long.class, "finish", false, "FINISH");
    }

    public ThreadInforDao(DaoConfig config) {
        super(config);
    }
    
    public ThreadInforDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, the statement becomes CREATE TABLE IF NOT EXISTS, so running it
        // against an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // In SQLite, _id as INTEGER PRIMARY KEY is the rowid alias, so inserting a row with no key
        // assigns the next row id automatically.
        db.execSQL("CREATE TABLE " + constraint + "\"THREAD_INFOR\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: threadId
                "\"USER_ID\" INTEGER," + // 1: UserID
                "\"HOUR_ID\" INTEGER," + // 2: hourID
                "\"URL\" TEXT," + // 3: url
                "\"END\" INTEGER," + // 4: end
                "\"START\" INTEGER," + // 5: start
                "\"FINISH\" INTEGER);"); // 6: finish
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"THREAD_INFOR\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ThreadInfor entity) {
        // Bind indexes are 1-based, one more than the Property ordinal. Clearing first stops
        // values left from an earlier use of the statement. A null field stays unbound and is
        // stored as NULL.
        stmt.clearBindings();
 
        Long threadId = entity.getThreadId();
        if (threadId != null) {
            stmt.bindLong(1, threadId);
        }
 
        Long UserID = entity.getUserID();
        if (UserID != null) {
            stmt.bindLong(2, UserID);
        }
 
        Long hourID = entity.getHourID();
        if (hourID != null) {
            stmt.bindLong(3, hourID);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(4, url);
        }
 
        Long end = entity.getEnd();
        if (end != null) {
            stmt.bindLong(5, end);
        }
 
        Long start = entity.getStart();
        if (start != null) {
            stmt.bindLong(6, start);
        }
 
        Long finish = entity.getFinish();
        if (finish != null) {
            stmt.bindLong(7, finish);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ThreadInfor entity) {
        // Same binding for the Android SQLiteStatement type; a change to one bindValues method
        // must be made to the other as well.
        stmt.clearBindings();
 
        Long threadId = entity.getThreadId();
        if (threadId != null) {
            stmt.bindLong(1, threadId);
        }
 
        Long UserID = entity.getUserID();
        if (UserID != null) {
            stmt.bindLong(2, UserID);
        }
 
        Long hourID = entity.getHourID();
        if (hourID != null) {
            stmt.bindLong(3, hourID);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(4, url);
        }
 
        Long end = entity.getEnd();
        if (end != null) {
            stmt.bindLong(5, end);
        }
 
        Long start = entity.getStart();
        if (start != null) {
            stmt.bindLong(6, start);
        }
 
        Long finish = entity.getFinish();
        if (finish != null) {
            stmt.bindLong(7, finish);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is read from the first column of the entity's part of the row, and a NULL _id
        // gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public ThreadInfor readEntity(Cursor cursor, int offset) {
        // getLong on a NULL column would return 0, so each column is checked first and absent
        // values stay null.
        ThreadInfor entity = new ThreadInfor( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // threadId
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // UserID
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // hourID
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // url
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // end
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // start
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6) // finish
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, ThreadInfor entity, int offset) {
        // Refills an existing instance in place rather than creating one; the column order must
        // match the constructor form above.
        entity.setThreadId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserID(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setHourID(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setUrl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setEnd(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setStart(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setFinish(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(ThreadInfor entity, long rowId) {
        // Copies the SQLite row id into threadId, so an entity inserted with a null key holds its
        // assigned id afterwards. For example, the first row in an empty table gets 1.
        entity.setThreadId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(ThreadInfor entity) {
        // Returns null for a null entity or for one not yet inserted.
        if(entity != null) {
            return entity.getThreadId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ThreadInfor entity) {
        // A null threadId means the entity has no row key yet.
        return entity.getThreadId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true allows update operations on ThreadInfor rows, which are matched by
        // threadId.
        return true;
    }

}
