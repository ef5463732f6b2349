/*
 * Maps CategoryGroupRel objects to t_category_group, a link table whose rows pair a category id
 * with a group id. Each row holds its own auto-increment _id plus CATEGORY_ID and GROUP_ID. Unlike
 * the plain DAOs here, this one keeps the DaoSession and hands it to every entity it attaches, so
 * each entity holds the session it came from. Bind indexes are the Properties ordinals plus one;
 * cursor offsets equal the ordinals.
 */
package com.ixtafen.cross_stitch.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.ixtafen.cross_stitch.entity.CategoryGroupRel;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "t_category_group".
 */
public class CategoryGroupDao extends AbstractDao<CategoryGroupRel, Long> {

    public static final String TABLENAME = "t_category_group";

    /**
     * Properties of entity {@link CategoryGroupRel}.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "joinId", true, "_id");
        /**
         * Both link columns are plain nullable integers read back as Long.
         */
        public final static Property CategoryId = new Property(1, Long.class, "categoryId", false, "CATEGORY_ID");
        public final static Property GroupId = new Property(2, Long.class, "groupId", false, "GROUP_ID");
    }

    /**
     * Null when built with the one-argument constructor, in which case attachEntity hands null to
     * each entity.
     */
    private DaoSession daoSession;

    public CategoryGroupDao(DaoConfig config) {
        super(config);
    }

    public CategoryGroupDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The schema adds no foreign key, index or uniqueness on CATEGORY_ID or GROUP_ID, so links
        // to deleted rows and repeated pairs are both accepted.
        db.execSQL("CREATE TABLE " + constraint + "\"t_category_group\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: joinId
                "\"CATEGORY_ID\" INTEGER," + // 1: categoryId
                "\"GROUP_ID\" INTEGER);"); // 2: groupId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"t_category_group\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, CategoryGroupRel entity) {
        // Clears the previous row's values; an unbound parameter is NULL, so a link with a null id
        // on either side is stored as NULL.
        stmt.clearBindings();

        Long joinId = entity.getJoinId();
        // joinId is null before the first insert, leaving _id for SQLite to assign.
        if (joinId != null) {
            stmt.bindLong(1, joinId);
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
    protected final void bindValues(SQLiteStatement stmt, CategoryGroupRel entity) {
        stmt.clearBindings();

        Long joinId = entity.getJoinId();
        if (joinId != null) {
            stmt.bindLong(1, joinId);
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
    public CategoryGroupRel readEntity(Cursor cursor, int offset) {
        // Offsets are relative to offset, so the same code reads this entity from a wider joined
        // cursor.
        CategoryGroupRel entity = new CategoryGroupRel( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // joinId
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // categoryId
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2) // groupId
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, CategoryGroupRel entity, int offset) {
        entity.setJoinId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCategoryId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setGroupId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
    }

    @Override
    protected final Long updateKeyAfterInsert(CategoryGroupRel entity, long rowId) {
        // The fresh rowId becomes the joinId, so getKey returns it from now on.
        entity.setJoinId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(CategoryGroupRel entity) {
        if(entity != null) {
            return entity.getJoinId();
        } else {
            return null;
        }
    }

    @Override
    protected final void attachEntity(CategoryGroupRel entity) {
        super.attachEntity(entity);
        // Called for every entity this DAO attaches, so each one gets the same session as the DAO.
        entity.setDaoSession(daoSession);
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
