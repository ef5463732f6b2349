/*
 * Maps WorkRef rows of the t_group_work table, each pairing a group id with a work id, for
 * greenDAO's AbstractDao. Besides binding and reading the three columns, it keeps the DaoSession
 * it was built with and passes it to every entity the framework attaches, through setDaoSession.
 */
package com.ixtafen.cross_stitch.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.ixtafen.cross_stitch.entity.WorkRef;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "t_group_work".
 */
public class GroupWorkDao extends AbstractDao<WorkRef, Long> {

    public static final String TABLENAME = "t_group_work";

    /**
     * Properties of entity {@link WorkRef}.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property GroupId = new Property(1, Long.class, "groupId", false, "GROUP_ID");
        public final static Property WorkId = new Property(2, Long.class, "workId", false, "WORK_ID");
    }

    /**
     * This is set only by the two-argument constructor. With the one-argument constructor it stays
     * null, and attached entities receive a null session.
     */
    private DaoSession daoSession;

    public GroupWorkDao(DaoConfig config) {
        super(config);
    }

    public GroupWorkDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // GROUP_ID and WORK_ID have no NOT NULL or foreign-key constraint, so a row may hold NULL
        // in either, and the ids are not checked against other tables.
        db.execSQL("CREATE TABLE " + constraint + "\"t_group_work\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"GROUP_ID\" INTEGER," + // 1: groupId
                "\"WORK_ID\" INTEGER);"); // 2: workId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"t_group_work\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, WorkRef entity) {
        // Bindings from a previous row are cleared; any column whose value is null is left unbound
        // and so stored as NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Long groupId = entity.getGroupId();
        if (groupId != null) {
            stmt.bindLong(2, groupId);
        }

        Long workId = entity.getWorkId();
        if (workId != null) {
            stmt.bindLong(3, workId);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, WorkRef entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Long groupId = entity.getGroupId();
        if (groupId != null) {
            stmt.bindLong(2, groupId);
        }

        Long workId = entity.getWorkId();
        if (workId != null) {
            stmt.bindLong(3, workId);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public WorkRef readEntity(Cursor cursor, int offset) {
        // All three columns are nullable, so each is tested with isNull and comes back as null
        // rather than 0.
        WorkRef entity = new WorkRef( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // groupId
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2) // workId
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, WorkRef entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setGroupId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setWorkId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
    }

    @Override
    protected final Long updateKeyAfterInsert(WorkRef entity, long rowId) {
        // The new row id becomes the entity's id, so later update or delete calls find the row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(WorkRef entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected final void attachEntity(WorkRef entity) {
        // The framework's own attach step runs first, and then the entity is given this DAO's
        // session.
        super.attachEntity(entity);
        entity.setDaoSession(daoSession);
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
