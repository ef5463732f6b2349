package com.ixtafen.cross_stitch.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.ixtafen.cross_stitch.entity.ItemInfo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "t_gallery".
 */
public class GalleryDao extends AbstractDao<ItemInfo, Long> {

    public static final String TABLENAME = "t_gallery";

    /**
     * Properties of entity {@link ItemInfo}.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "itemId", true, "_id");
        public final static Property Path = new Property(1, String.class, "label", false, "PATH");
        public final static Property ItemId = new Property(2, long.class, "sortOrder", false, "ITEM_ID");
        public final static Property CoinsClaimed = new Property(3, Integer.class, "typeCode", false, "SHARED");
    }

    public GalleryDao(DaoConfig config) {
        super(config);
    }

    public GalleryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"t_gallery\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: itemId
                "\"PATH\" TEXT," + // 1: label
                "\"ITEM_ID\" INTEGER NOT NULL ," + // 2: sortOrder
                "\"SHARED\" INTEGER);"); // 3: typeCode
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"t_gallery\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ItemInfo entity) {
        stmt.clearBindings();

        Long itemId = entity.getItemId();
        if (itemId != null) {
            stmt.bindLong(1, itemId);
        }

        String label = entity.getLabel();
        if (label != null) {
            stmt.bindString(2, label);
        }
        stmt.bindLong(3, entity.getSortOrder());

        Integer typeCode = entity.getTypeCode();
        if (typeCode != null) {
            stmt.bindLong(4, typeCode);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ItemInfo entity) {
        stmt.clearBindings();

        Long itemId = entity.getItemId();
        if (itemId != null) {
            stmt.bindLong(1, itemId);
        }

        String label = entity.getLabel();
        if (label != null) {
            stmt.bindString(2, label);
        }
        stmt.bindLong(3, entity.getSortOrder());

        Integer typeCode = entity.getTypeCode();
        if (typeCode != null) {
            stmt.bindLong(4, typeCode);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public ItemInfo readEntity(Cursor cursor, int offset) {
        ItemInfo entity = new ItemInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // itemId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // label
            cursor.getLong(offset + 2), // sortOrder
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3) // typeCode
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, ItemInfo entity, int offset) {
        entity.setItemId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setLabel(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSortOrder(cursor.getLong(offset + 2));
        entity.setTypeCode(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
    }

    @Override
    protected final Long updateKeyAfterInsert(ItemInfo entity, long rowId) {
        entity.setItemId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(ItemInfo entity) {
        if(entity != null) {
            return entity.getItemId();
        } else {
            return null;
        }
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
