/*
 * Maps ItemInfo objects to rows of the t_gallery SQLite table for greenDAO's AbstractDao, which
 * drives these calls. bindValues fills an insert or update statement from an entity, readKey and
 * readEntity turn a cursor row back into a key or an entity, and updateKeyAfterInsert writes the
 * new row id back into the entity. The column order is shared by Properties, createTable, the
 * 1-based bind indexes and the 0-based cursor offsets, so adding or moving a column means changing
 * all four the same way.
 */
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
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Path = new Property(1, String.class, "path", false, "PATH");
        public final static Property ItemId = new Property(2, long.class, "itemId", false, "ITEM_ID");
        /**
         * The coinsClaimed field is stored in the column named SHARED, so raw SQL must name
         * SHARED; queries built with this Property get the right column automatically.
         */
        public final static Property CoinsClaimed = new Property(3, Integer.class, "coinsClaimed", false, "SHARED");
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
        // _id is an INTEGER PRIMARY KEY, so a row inserted with _id left NULL gets a fresh id from
        // SQLite. AUTOINCREMENT keeps the ids of deleted rows from being handed out again.
        db.execSQL("CREATE TABLE " + constraint + "\"t_gallery\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"PATH\" TEXT," + // 1: path
                "\"ITEM_ID\" INTEGER NOT NULL ," + // 2: itemId
                "\"SHARED\" INTEGER);"); // 3: coinsClaimed
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"t_gallery\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ItemInfo entity) {
        // Statements are reused between rows, so earlier bindings are cleared first. Any parameter
        // that is then left unbound is written as NULL, which is how a null id, path or
        // coinsClaimed gets stored.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(2, path);
        }
        // itemId is a primitive long and its column is NOT NULL, so it is always bound, with no
        // null check.
        stmt.bindLong(3, entity.getItemId());

        Integer coinsClaimed = entity.getCoinsClaimed();
        if (coinsClaimed != null) {
            stmt.bindLong(4, coinsClaimed);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ItemInfo entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(2, path);
        }
        stmt.bindLong(3, entity.getItemId());

        Integer coinsClaimed = entity.getCoinsClaimed();
        if (coinsClaimed != null) {
            stmt.bindLong(4, coinsClaimed);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the index of this table's first column in the cursor, so a joined query can
        // place it anywhere; for example, with offset 4, _id is read from column 4 and SHARED from
        // column 7.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public ItemInfo readEntity(Cursor cursor, int offset) {
        // Nullable columns are tested with isNull first, because getLong and getInt return 0 for
        // NULL, and a missing id or count would otherwise come back as 0.
        ItemInfo entity = new ItemInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // path
            cursor.getLong(offset + 2), // itemId
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3) // coinsClaimed
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, ItemInfo entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPath(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setItemId(cursor.getLong(offset + 2));
        entity.setCoinsClaimed(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
    }

    @Override
    protected final Long updateKeyAfterInsert(ItemInfo entity, long rowId) {
        // Storing the row id in the entity lets later update or delete calls find its row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(ItemInfo entity) {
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
