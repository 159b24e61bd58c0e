/*
 * Maps GradeHour objects to the 19-column GRADE_HOUR table. createTable defines the columns,
 * bindValues writes the fields into statement parameters 1 to 19, and readEntity reads cursor
 * offsets 0 to 18 back. The key methods connect the id field to the SQLite row id. A column's
 * position must match in Properties, the CREATE statement, bindValues and readEntity, so adding a
 * field means editing all four in step.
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
 * DAO for table "GRADE_HOUR".
*/
public class GradeHourDao extends AbstractDao<GradeHour, Long> {

    public static final String TABLENAME = "GRADE_HOUR";

    /**
     * Properties of entity GradeHour.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each first argument is the column's 0-based position, equal to its offset in readEntity;
         * only Id is flagged as the primary key, mapped to _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserId = new Property(1, Long.class, "userId", false, "USER_ID");
        public final static Property Video_id = new Property(2, Long.class, "video_id", false, "VIDEO_ID");
        public final static Property Class_id = new Property(3, Long.class, "class_id", false, "CLASS_ID");
        public final static Property Title = new Property(4, String.class, "title", false, "TITLE");
        public final static Property Version = new Property(5, String.class, "version", false, "VERSION");
        public final static Property Total_duration = new Property(6, String.class, "total_duration", false, "TOTAL_DURATION");
        public final static Property Teacher_name = new Property(7, String.class, "teacher_name", false, "TEACHER_NAME");
        public final static Property Video_url = new Property(8, String.class, "video_url", false, "VIDEO_URL");
        public final static Property File_type = new Property(9, String.class, "file_type", false, "FILE_TYPE");
        public final static Property Class_img = new Property(10, String.class, "class_img", false, "CLASS_IMG");
        public final static Property Class_name = new Property(11, String.class, "class_name", false, "CLASS_NAME");
        public final static Property Progress = new Property(12, String.class, "progress", false, "PROGRESS");
        public final static Property Duration = new Property(13, String.class, "duration", false, "DURATION");
        public final static Property MyDownloadStatus = new Property(14, String.class, "myDownloadStatus", false, "MY_DOWNLOAD_STATUS");
        public final static Property DirPath = new Property(15, String.class, "dirPath", false, "DIR_PATH");
        public final static Property Cache_path = new Property(16, String.class, "cache_path", false, "CACHE_PATH");
        /**
         * Finish and Lenght use the primitive long.class, matching their NOT NULL columns and the
         * unconditional bind and read.
         */
        public final static Property Finish = new Property(17, long.class, "finish", false, "FINISH");
        public final static Property Lenght = new Property(18, long.class, "lenght", false, "LENGHT");
    }

    public GradeHourDao(DaoConfig config) {
        super(config);
    }

    public GradeHourDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // ifNotExists true leaves an existing GRADE_HOUR table alone; DaoMaster.OpenHelper passes
        // false, on a new database only.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Names are double-quoted so SQLite takes them as identifiers exactly as written; only
        // FINISH and LENGHT reject NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"GRADE_HOUR\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"USER_ID\" INTEGER," + // 1: userId
                "\"VIDEO_ID\" INTEGER," + // 2: video_id
                "\"CLASS_ID\" INTEGER," + // 3: class_id
                "\"TITLE\" TEXT," + // 4: title
                "\"VERSION\" TEXT," + // 5: version
                "\"TOTAL_DURATION\" TEXT," + // 6: total_duration
                "\"TEACHER_NAME\" TEXT," + // 7: teacher_name
                "\"VIDEO_URL\" TEXT," + // 8: video_url
                "\"FILE_TYPE\" TEXT," + // 9: file_type
                "\"CLASS_IMG\" TEXT," + // 10: class_img
                "\"CLASS_NAME\" TEXT," + // 11: class_name
                "\"PROGRESS\" TEXT," + // 12: progress
                "\"DURATION\" TEXT," + // 13: duration
                "\"MY_DOWNLOAD_STATUS\" TEXT," + // 14: myDownloadStatus
                "\"DIR_PATH\" TEXT," + // 15: dirPath
                "\"CACHE_PATH\" TEXT," + // 16: cache_path
                "\"FINISH\" INTEGER NOT NULL," + // 17: finish
                "\"LENGHT\" INTEGER NOT NULL);"); // 18: lenght
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, GradeHour entity) {
        // Clearing old bindings makes every field skipped below go in as NULL instead of what the
        // previous entity bound at that position.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A parameter number is the column position plus one: id is column 0 and binds at 1. A
            // null id leaves _id NULL, so SQLite picks the next row id on insert.
            stmt.bindLong(1, id);
        }
 
        Long userId = entity.getUserId();
        if (userId != null) {
            stmt.bindLong(2, userId);
        }
 
        Long video_id = entity.getVideo_id();
        if (video_id != null) {
            stmt.bindLong(3, video_id);
        }
 
        Long class_id = entity.getClass_id();
        if (class_id != null) {
            stmt.bindLong(4, class_id);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(5, title);
        }
 
        String version = entity.getVersion();
        if (version != null) {
            stmt.bindString(6, version);
        }
 
        String total_duration = entity.getTotal_duration();
        if (total_duration != null) {
            stmt.bindString(7, total_duration);
        }
 
        String teacher_name = entity.getTeacher_name();
        if (teacher_name != null) {
            stmt.bindString(8, teacher_name);
        }
 
        String video_url = entity.getVideo_url();
        if (video_url != null) {
            stmt.bindString(9, video_url);
        }
 
        String file_type = entity.getFile_type();
        if (file_type != null) {
            stmt.bindString(10, file_type);
        }
 
        String class_img = entity.getClass_img();
        if (class_img != null) {
            stmt.bindString(11, class_img);
        }
 
        String class_name = entity.getClass_name();
        if (class_name != null) {
            stmt.bindString(12, class_name);
        }
 
        String progress = entity.getProgress();
        if (progress != null) {
            stmt.bindString(13, progress);
        }
 
        String duration = entity.getDuration();
        if (duration != null) {
            stmt.bindString(14, duration);
        }
 
        String myDownloadStatus = entity.getMyDownloadStatus();
        if (myDownloadStatus != null) {
            stmt.bindString(15, myDownloadStatus);
        }
 
        String dirPath = entity.getDirPath();
        if (dirPath != null) {
            stmt.bindString(16, dirPath);
        }
 
        String cache_path = entity.getCache_path();
        if (cache_path != null) {
            stmt.bindString(17, cache_path);
        }
        // No null check here: finish, column 17, binds at 18 and lenght, column 18, binds at 19,
        // and values never set go in as 0.
        stmt.bindLong(18, entity.getFinish());
        stmt.bindLong(19, entity.getLenght());
    }

    /**
     * The same bindings for the plain Android statement.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, GradeHour entity) {
        // Wraps the Android statement in greenDAO's adapter so both overloads share one binding
        // routine.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor index of this entity's first column, where the key sits; a NULL key
        // comes back as null, not 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public GradeHour readEntity(Cursor cursor, int offset) {
        // Starts from an empty GradeHour and fills it through the three-argument readEntity,
        // keeping the column mapping in one place.
        GradeHour entity = new GradeHour();
        readEntity(cursor, entity, offset);
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, GradeHour entity, int offset) {
        // Each nullable column is tested with isNull first, so NULL becomes a null field rather
        // than whatever the cursor getter returns for it.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setVideo_id(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setClass_id(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setTitle(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setVersion(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setTotal_duration(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setTeacher_name(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setVideo_url(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setFile_type(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setClass_img(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setClass_name(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setProgress(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setDuration(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setMyDownloadStatus(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setDirPath(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setCache_path(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        // Read without a null check, relying on the NOT NULL columns; with offset 0 these are
        // cursor columns 17 and 18.
        entity.setFinish(cursor.getLong(offset + 17));
        entity.setLenght(cursor.getLong(offset + 18));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(GradeHour entity, long rowId) {
        // rowId is what SQLite assigned on insert; because _id is an INTEGER PRIMARY KEY it is the
        // row's key, so a later update of this entity finds the row.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(GradeHour entity) {
        // A null entity gives a null key instead of throwing, unlike hasKey.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(GradeHour entity) {
        // True once an id is set, either by insert or by a read.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
