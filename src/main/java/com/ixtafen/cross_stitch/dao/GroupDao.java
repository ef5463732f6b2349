package com.ixtafen.cross_stitch.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.ixtafen.cross_stitch.entity.PatternCategory;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "t_group".
 */
public class GroupDao extends AbstractDao<PatternCategory, Long> {

    public static final String TABLENAME = "t_group";

    /**
     * Properties of entity {@link PatternCategory}.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "categoryId", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property CoverPath = new Property(2, String.class, "description", false, "COVER_PATH");
        public final static Property Price = new Property(3, int.class, "rank", false, "PRICE");
        public final static Property Size = new Property(4, int.class, "rowCount", false, "SIZE");
        public final static Property Enable = new Property(5, int.class, "columnCount", false, "ENABLE");
        public final static Property GroupType = new Property(6, Integer.class, "groupType", false, "UNIQUEID");
        public final static Property Version = new Property(7, Integer.class, "iconId", false, "VERSION");
        public final static Property Date = new Property(8, Integer.class, "colorType", false, "DATE");
    }

    public GroupDao(DaoConfig config) {
        super(config);
    }

    public GroupDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"t_group\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: categoryId
                "\"NAME\" TEXT," + // 1: name
                "\"COVER_PATH\" TEXT," + // 2: description
                "\"PRICE\" INTEGER NOT NULL ," + // 3: rank
                "\"SIZE\" INTEGER NOT NULL ," + // 4: rowCount
                "\"ENABLE\" INTEGER NOT NULL ," + // 5: columnCount
                "\"UNIQUEID\" INTEGER," + // 6: groupType
                "\"VERSION\" INTEGER," + // 7: iconId
                "\"DATE\" INTEGER);"); // 8: colorType
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"t_group\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, PatternCategory entity) {
        stmt.clearBindings();

        Long categoryId = entity.getCategoryId();
        if (categoryId != null) {
            stmt.bindLong(1, categoryId);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(3, description);
        }
        stmt.bindLong(4, entity.getRank());
        stmt.bindLong(5, entity.getRowCount());
        stmt.bindLong(6, entity.getColumnCount());

        Integer groupType = entity.getGroupType();
        if (groupType != null) {
            stmt.bindLong(7, groupType);
        }

        Integer iconId = entity.getIconId();
        if (iconId != null) {
            stmt.bindLong(8, iconId);
        }

        Integer colorType = entity.getColorType();
        if (colorType != null) {
            stmt.bindLong(9, colorType);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, PatternCategory entity) {
        stmt.clearBindings();

        Long categoryId = entity.getCategoryId();
        if (categoryId != null) {
            stmt.bindLong(1, categoryId);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(3, description);
        }
        stmt.bindLong(4, entity.getRank());
        stmt.bindLong(5, entity.getRowCount());
        stmt.bindLong(6, entity.getColumnCount());

        Integer groupType = entity.getGroupType();
        if (groupType != null) {
            stmt.bindLong(7, groupType);
        }

        Integer iconId = entity.getIconId();
        if (iconId != null) {
            stmt.bindLong(8, iconId);
        }

        Integer colorType = entity.getColorType();
        if (colorType != null) {
            stmt.bindLong(9, colorType);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public PatternCategory readEntity(Cursor cursor, int offset) {
        PatternCategory entity = new PatternCategory( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // categoryId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // description
            cursor.getInt(offset + 3), // rank
            cursor.getInt(offset + 4), // rowCount
            cursor.getInt(offset + 5), // columnCount
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // groupType
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // iconId
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8) // colorType
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, PatternCategory entity, int offset) {
        entity.setCategoryId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDescription(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setRank(cursor.getInt(offset + 3));
        entity.setRowCount(cursor.getInt(offset + 4));
        entity.setColumnCount(cursor.getInt(offset + 5));
        entity.setGroupType(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setIconId(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setColorType(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
    }

    @Override
    protected final Long updateKeyAfterInsert(PatternCategory entity, long rowId) {
        entity.setCategoryId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(PatternCategory entity) {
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
