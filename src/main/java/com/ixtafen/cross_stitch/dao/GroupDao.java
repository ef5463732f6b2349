/*
 * Maps PatternCategory objects to rows of the t_group table for greenDAO's AbstractDao, with
 * groupId as the key. bindValues copies an entity into a statement, and the two readEntity methods
 * rebuild or refill an entity from a cursor row. updateKeyAfterInsert hands the new row id back to
 * the entity. Properties, createTable, bind indexes and cursor offsets all follow one column
 * order, so a schema change must touch each of them.
 */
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
        public final static Property Id = new Property(0, Long.class, "groupId", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property CoverPath = new Property(2, String.class, "coverPath", false, "COVER_PATH");
        public final static Property Price = new Property(3, int.class, "price", false, "PRICE");
        public final static Property Size = new Property(4, int.class, "size", false, "SIZE");
        public final static Property Enable = new Property(5, int.class, "enable", false, "ENABLE");
        /**
         * groupType is kept in the UNIQUEID column, so raw SQL about group types must name
         * UNIQUEID.
         */
        public final static Property GroupType = new Property(6, Integer.class, "groupType", false, "UNIQUEID");
        public final static Property Version = new Property(7, Integer.class, "version", false, "VERSION");
        public final static Property Date = new Property(8, Integer.class, "date", false, "DATE");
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
        // PRICE, SIZE and ENABLE are NOT NULL because their entity fields are primitive ints.
        // UNIQUEID, VERSION and DATE hold nullable Integer fields and may be NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"t_group\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: groupId
                "\"NAME\" TEXT," + // 1: name
                "\"COVER_PATH\" TEXT," + // 2: coverPath
                "\"PRICE\" INTEGER NOT NULL ," + // 3: price
                "\"SIZE\" INTEGER NOT NULL ," + // 4: size
                "\"ENABLE\" INTEGER NOT NULL ," + // 5: enable
                "\"UNIQUEID\" INTEGER," + // 6: groupType
                "\"VERSION\" INTEGER," + // 7: version
                "\"DATE\" INTEGER);"); // 8: date
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"t_group\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, PatternCategory entity) {
        // The statement may still carry the previous entity's values, so they are cleared. A
        // parameter left unbound then stores NULL, which is how null fields are written.
        stmt.clearBindings();

        Long groupId = entity.getGroupId();
        if (groupId != null) {
            stmt.bindLong(1, groupId);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        String coverPath = entity.getCoverPath();
        if (coverPath != null) {
            stmt.bindString(3, coverPath);
        }
        // These three are primitives and are bound every time; an entity with price 0 stores 0,
        // never NULL.
        stmt.bindLong(4, entity.getPrice());
        stmt.bindLong(5, entity.getSize());
        stmt.bindLong(6, entity.getEnable());

        // The bind index is the Property ordinal plus one: groupType is ordinal 6, so it binds at
        // index 7, and date, ordinal 8, binds at index 9.
        Integer groupType = entity.getGroupType();
        if (groupType != null) {
            stmt.bindLong(7, groupType);
        }

        Integer version = entity.getVersion();
        if (version != null) {
            stmt.bindLong(8, version);
        }

        Integer date = entity.getDate();
        if (date != null) {
            stmt.bindLong(9, date);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, PatternCategory entity) {
        // These are the same bindings as in the DatabaseStatement overload, for the platform
        // SQLiteStatement; the two overloads must be kept identical.
        stmt.clearBindings();

        Long groupId = entity.getGroupId();
        if (groupId != null) {
            stmt.bindLong(1, groupId);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        String coverPath = entity.getCoverPath();
        if (coverPath != null) {
            stmt.bindString(3, coverPath);
        }
        stmt.bindLong(4, entity.getPrice());
        stmt.bindLong(5, entity.getSize());
        stmt.bindLong(6, entity.getEnable());

        Integer groupType = entity.getGroupType();
        if (groupType != null) {
            stmt.bindLong(7, groupType);
        }

        Integer version = entity.getVersion();
        if (version != null) {
            stmt.bindLong(8, version);
        }

        Integer date = entity.getDate();
        if (date != null) {
            stmt.bindLong(9, date);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Only _id is read, at the table's first cursor column; a NULL cell gives null rather than
        // 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public PatternCategory readEntity(Cursor cursor, int offset) {
        // Arguments follow the constructor's order, which is the column order. PRICE, SIZE and
        // ENABLE at offsets 3 to 5 are read without isNull because they are NOT NULL; a NULL in a
        // nullable column would otherwise read as 0.
        PatternCategory entity = new PatternCategory( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // groupId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // coverPath
            cursor.getInt(offset + 3), // price
            cursor.getInt(offset + 4), // size
            cursor.getInt(offset + 5), // enable
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // groupType
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // version
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8) // date
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, PatternCategory entity, int offset) {
        // Refills an existing entity using the same column reads as the constructor call above, so
        // the two must stay in step.
        entity.setGroupId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCoverPath(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPrice(cursor.getInt(offset + 3));
        entity.setSize(cursor.getInt(offset + 4));
        entity.setEnable(cursor.getInt(offset + 5));
        entity.setGroupType(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setVersion(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setDate(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
    }

    @Override
    protected final Long updateKeyAfterInsert(PatternCategory entity, long rowId) {
        // The new row id becomes groupId, so the entity can be updated or deleted by key right
        // away.
        entity.setGroupId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(PatternCategory entity) {
        if(entity != null) {
            // The key is groupId; a null entity gives a null key.
            return entity.getGroupId();
        } else {
            return null;
        }
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
