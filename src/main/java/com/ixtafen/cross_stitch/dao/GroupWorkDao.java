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
        public final static Property Id = new Property(0, Long.class, "refId", true, "_id");
        public final static Property GroupId = new Property(1, Long.class, "categoryId", false, "GROUP_ID");
        public final static Property WorkId = new Property(2, Long.class, "groupId", false, "WORK_ID");
    }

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
        db.execSQL("CREATE TABLE " + constraint + "\"t_group_work\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: refId
                "\"GROUP_ID\" INTEGER," + // 1: categoryId
                "\"WORK_ID\" INTEGER);"); // 2: groupId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"t_group_work\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, WorkRef entity) {
        stmt.clearBindings();

        Long refId = entity.getRefId();
        if (refId != null) {
            stmt.bindLong(1, refId);
        }

        Long categoryId = entity.getCategoryId();
        if (categoryId != null) {
            stmt.bindLong(2, categoryId);
        }

        Long groupId = entity.getGroupId();
        if (groupId != null) {
            stmt.bindLong(3, groupId);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, WorkRef entity) {
        stmt.clearBindings();

        Long refId = entity.getRefId();
        if (refId != null) {
            stmt.bindLong(1, refId);
        }

        Long categoryId = entity.getCategoryId();
        if (categoryId != null) {
            stmt.bindLong(2, categoryId);
        }

        Long groupId = entity.getGroupId();
        if (groupId != null) {
            stmt.bindLong(3, groupId);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public WorkRef readEntity(Cursor cursor, int offset) {
        WorkRef entity = new WorkRef( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // refId
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // categoryId
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2) // groupId
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, WorkRef entity, int offset) {
        entity.setRefId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCategoryId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setGroupId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
    }

    @Override
    protected final Long updateKeyAfterInsert(WorkRef entity, long rowId) {
        entity.setRefId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(WorkRef entity) {
        if(entity != null) {
            return entity.getRefId();
        } else {
            return null;
        }
    }

    @Override
    protected final void attachEntity(WorkRef entity) {
        super.attachEntity(entity);
        entity.setDaoSession(daoSession);
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
