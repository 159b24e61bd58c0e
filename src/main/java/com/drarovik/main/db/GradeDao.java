/*
 * Maps Grade objects to rows of the five-column GRADE table. bindValues copies an entity into
 * numbered statement parameters, readEntity copies a cursor row back, and the key methods tie the
 * id field to the SQLite row id. Column positions must agree across Properties, createTable,
 * bindValues and readEntity, since parameters and cursor offsets are matched only by position.
 */
package com.drarovik.main.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "GRADE".
*/
public class GradeDao extends AbstractDao<Grade, Long> {

    public static final String TABLENAME = "GRADE";

    /**
     * Properties of entity Grade.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column's 0-based position, the same offset readEntity reads;
         * only Id is the primary key, stored as _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserID = new Property(1, Long.class, "userID", false, "USER_ID");
        public final static Property GradeID = new Property(2, Long.class, "gradeID", false, "GRADE_ID");
        public final static Property GradeTitle = new Property(3, String.class, "gradeTitle", false, "GRADE_TITLE");
        public final static Property Class_img = new Property(4, String.class, "class_img", false, "CLASS_IMG");
    }

    public GradeDao(DaoConfig config) {
        super(config);
    }

    public GradeDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true an existing GRADE table is left alone instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"GRADE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"USER_ID\" INTEGER," + // 1: userID
                "\"GRADE_ID\" INTEGER," + // 2: gradeID
                "\"GRADE_TITLE\" TEXT," + // 3: gradeTitle
                "\"CLASS_IMG\" TEXT);"); // 4: class_img
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Grade entity) {
        // Clearing first means each null field skipped below goes in as NULL, not the value bound
        // for a previous entity.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Parameters are 1-based, so id binds at 1 and class_img at 5; a null id leaves _id
            // NULL and SQLite assigns a new row id on insert.
            stmt.bindLong(1, id);
        }
 
        Long userID = entity.getUserID();
        if (userID != null) {
            stmt.bindLong(2, userID);
        }
 
        Long gradeID = entity.getGradeID();
        if (gradeID != null) {
            stmt.bindLong(3, gradeID);
        }
 
        String gradeTitle = entity.getGradeTitle();
        if (gradeTitle != null) {
            stmt.bindString(4, gradeTitle);
        }
 
        String class_img = entity.getClass_img();
        if (class_img != null) {
            stmt.bindString(5, class_img);
        }
    }

    /**
     * The same bindings for the plain Android statement.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Grade entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public Grade readEntity(Cursor cursor, int offset) {
        Grade entity = new Grade();
        readEntity(cursor, entity, offset);
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Grade entity, int offset) {
        // Checking isNull first turns a NULL column into a null field instead of whatever the
        // cursor getter returns.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserID(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setGradeID(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setGradeTitle(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setClass_img(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(Grade entity, long rowId) {
        // rowId is the id SQLite assigned; since _id is an INTEGER PRIMARY KEY it is also the
        // row's key.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(Grade entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Grade entity) {
        // Unlike getKey, this needs a non-null entity.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
