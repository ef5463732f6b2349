/*
 * Maps CategoryEntry objects to rows of t_category through greenDAO's AbstractDao, keyed by the
 * auto-increment _id. The library calls bindValues to fill an insert or update statement,
 * readEntity to build or refill an object from a cursor row, and updateKeyAfterInsert to hand the
 * new row id back to the object. Column order is fixed: the Properties ordinals, the bind indexes
 * (ordinal plus one) and the cursor offsets (ordinal) must all agree.
 */
package com.ixtafen.cross_stitch.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.ixtafen.cross_stitch.entity.CategoryEntry;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "t_category".
 */
public class CategoryDao extends AbstractDao<CategoryEntry, Long> {

    public static final String TABLENAME = "t_category";

    /**
     * Properties of entity {@link CategoryEntry}.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 maps the categoryId field to the _id column; a null id means the row has not
         * been inserted yet.
         */
        public final static Property Id = new Property(0, Long.class, "categoryId", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        /**
         * The groupType field is stored in the UNIQUEID column, so queries must go through this
         * Property rather than a column name guessed from the field.
         */
        public final static Property GroupType = new Property(2, Integer.class, "groupType", false, "UNIQUEID");
    }

    public CategoryDao(DaoConfig config) {
        super(config);
    }

    public CategoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // NAME and UNIQUEID carry no NOT NULL, so either may be stored as NULL, and nothing in the
        // schema keeps UNIQUEID values distinct.
        db.execSQL("CREATE TABLE " + constraint + "\"t_category\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: categoryId
                "\"NAME\" TEXT," + // 1: name
                "\"UNIQUEID\" INTEGER);"); // 2: groupType
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"t_category\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, CategoryEntry entity) {
        // The statement is reused across rows, so old values are cleared first; a field left
        // unbound is then NULL.
        stmt.clearBindings();

        Long categoryId = entity.getCategoryId();
        if (categoryId != null) {
            // A null categoryId stays unbound, so SQLite assigns the next _id on insert.
            stmt.bindLong(1, categoryId);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        Integer groupType = entity.getGroupType();
        if (groupType != null) {
            stmt.bindLong(3, groupType);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, CategoryEntry entity) {
        stmt.clearBindings();

        Long categoryId = entity.getCategoryId();
        if (categoryId != null) {
            stmt.bindLong(1, categoryId);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        Integer groupType = entity.getGroupType();
        if (groupType != null) {
            stmt.bindLong(3, groupType);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public CategoryEntry readEntity(Cursor cursor, int offset) {
        // Each nullable column is read as null when empty rather than as 0 or an empty string.
        CategoryEntry entity = new CategoryEntry( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // categoryId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2) // groupType
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, CategoryEntry entity, int offset) {
        entity.setCategoryId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setGroupType(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
    }

    @Override
    protected final Long updateKeyAfterInsert(CategoryEntry entity, long rowId) {
        // Writes the new _id back so later updates and deletes of this same object find its row.
        entity.setCategoryId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(CategoryEntry entity) {
        if(entity != null) {
            return entity.getCategoryId();
        } else {
            return null;
        }
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
