/*
 * Maps WorkRecord objects to t_download_task, where each row holds an auto-increment _id, a URL
 * string, a TARGET_ID and a TYPE. greenDAO calls bindValues to fill insert and update statements,
 * readEntity to build or refill a WorkRecord from a cursor row, and updateKeyAfterInsert to return
 * the new id. The bind index equals the Properties ordinal plus one, and the cursor offset equals
 * the ordinal.
 */
package com.ixtafen.cross_stitch.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.ixtafen.cross_stitch.entity.WorkRecord;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "t_download_task".
 */
public class DownloadTaskDao extends AbstractDao<WorkRecord, Long> {

    public static final String TABLENAME = "t_download_task";

    /**
     * Properties of entity {@link WorkRecord}.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * URL is the only nullable data column; a record without one is stored as NULL.
         */
        public final static Property Url = new Property(1, String.class, "url", false, "URL");
        /**
         * targetId is a primitive long, so TARGET_ID is NOT NULL and an unset value is stored as
         * 0.
         */
        public final static Property TargetId = new Property(2, long.class, "targetId", false, "TARGET_ID");
        /**
         * type is likewise a NOT NULL int.
         */
        public final static Property Type = new Property(3, int.class, "type", false, "TYPE");
    }

    public DownloadTaskDao(DaoConfig config) {
        super(config);
    }

    public DownloadTaskDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // No index or uniqueness is declared, so the same URL and target may be stored in several
        // rows.
        db.execSQL("CREATE TABLE " + constraint + "\"t_download_task\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"URL\" TEXT," + // 1: url
                "\"TARGET_ID\" INTEGER NOT NULL ," + // 2: targetId
                "\"TYPE\" INTEGER NOT NULL);"); // 3: type
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"t_download_task\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, WorkRecord entity) {
        // Clearing first keeps a URL from the previous bind from staying when this record's URL is
        // null.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(2, url);
        }
        // Bound without a null check because both fields are primitives.
        stmt.bindLong(3, entity.getTargetId());
        stmt.bindLong(4, entity.getType());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, WorkRecord entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(2, url);
        }
        stmt.bindLong(3, entity.getTargetId());
        stmt.bindLong(4, entity.getType());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // _id sits at offset + 0 within this entity's columns.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public WorkRecord readEntity(Cursor cursor, int offset) {
        // NOT NULL columns are read directly, so only _id and URL can come back null.
        WorkRecord entity = new WorkRecord( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // url
            cursor.getLong(offset + 2), // targetId
            cursor.getInt(offset + 3) // type
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, WorkRecord entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUrl(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        // Refilling sets every field, so nothing from the object's earlier state remains.
        entity.setTargetId(cursor.getLong(offset + 2));
        entity.setType(cursor.getInt(offset + 3));
    }

    @Override
    protected final Long updateKeyAfterInsert(WorkRecord entity, long rowId) {
        // Hands the new row id back so later updates and deletes of this record find it.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(WorkRecord entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
