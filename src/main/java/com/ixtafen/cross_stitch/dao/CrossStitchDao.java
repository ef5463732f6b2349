/*
 * Maps StitchPattern objects to t_cross_stitch, one row per pattern with 20 columns: the
 * auto-increment _id, ten int counters and indexes, and nine byte-array blobs. greenDAO calls
 * bindValues to fill insert and update statements, readEntity to build or refill a StitchPattern
 * from a cursor row, and updateKeyAfterInsert to return the new id to the object. Property
 * ordinals, bind indexes and cursor offsets must stay in step: ordinal n binds at n + 1 and reads
 * at offset + n. The blobs are stored and returned as whole arrays, with no parsing here.
 */
package com.ixtafen.cross_stitch.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.ixtafen.cross_stitch.entity.StitchPattern;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "t_cross_stitch".
 */
public class CrossStitchDao extends AbstractDao<StitchPattern, Long> {

    public static final String TABLENAME = "t_cross_stitch";

    /**
     * Properties of entity {@link StitchPattern}.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Only the id is a boxed Long; a null id marks a pattern not yet inserted.
         */
        public final static Property Id = new Property(0, Long.class, "patternId", true, "_id");
        /**
         * Properties typed int.class map to NOT NULL columns and are always bound, so a pattern
         * can never store NULL in them.
         */
        public final static Property Width = new Property(1, int.class, "width", false, "WIDTH");
        public final static Property Height = new Property(2, int.class, "height", false, "HEIGHT");
        public final static Property ColorCount = new Property(3, int.class, "colorCount", false, "COLOR_COUNT");
        /**
         * Properties typed byte[].class map to nullable BLOB columns; a null array is stored as
         * NULL, not as an empty blob.
         */
        public final static Property SymbolGridData = new Property(4, byte[].class, "symbolGridData", false, "SYMBOL_GRID_DATA");
        public final static Property FrontGridData = new Property(5, byte[].class, "frontGridData", false, "FRONT_GRID_DATA");
        public final static Property BackGridData = new Property(6, byte[].class, "backGridData", false, "BACK_GRID_DATA");
        public final static Property MarkerGridData = new Property(7, byte[].class, "markerGridData", false, "MARKER_GRID_DATA");
        public final static Property StitchedCount = new Property(8, int.class, "stitchedCount", false, "STITCHED_COUNT");
        public final static Property DoneCount = new Property(9, int.class, "doneCount", false, "DONE_COUNT");
        public final static Property TotalCount = new Property(10, int.class, "totalCount", false, "TOTAL_COUNT");
        public final static Property QuarterCount = new Property(11, int.class, "quarterCount", false, "QUARTER_COUNT");
        public final static Property SelectedIndex = new Property(12, int.class, "selectedIndex", false, "SELECTED_INDEX");
        public final static Property EmptySymbol = new Property(13, int.class, "emptySymbol", false, "EMPTY_SYMBOL");
        public final static Property FlagData = new Property(14, byte[].class, "flagData", false, "FLAG_DATA");
        public final static Property SymbolPalette = new Property(15, byte[].class, "symbolPalette", false, "SYMBOL_PALETTE");
        public final static Property CountPalette = new Property(16, byte[].class, "countPalette", false, "COUNT_PALETTE");
        public final static Property SizePalette = new Property(17, byte[].class, "sizePalette", false, "SIZE_PALETTE");
        /**
         * Progress is an int stored after the palettes, at ordinal 18, which puts it between
         * SizePalette and OrderData in every bind and read.
         */
        public final static Property Progress = new Property(18, int.class, "progress", false, "PROGRESS");
        /**
         * OrderData is ordinal 19, the last column: it binds at index 20 and reads at offset + 19.
         */
        public final static Property OrderData = new Property(19, byte[].class, "orderData", false, "ORDER_DATA");
    }

    public CrossStitchDao(DaoConfig config) {
        super(config);
    }

    public CrossStitchDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement leaves an existing table as it is, including its old
        // column set.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Every int column is NOT NULL with no default, so each insert must supply all ten int
        // values, which the bind code always does.
        db.execSQL("CREATE TABLE " + constraint + "\"t_cross_stitch\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: patternId
                "\"WIDTH\" INTEGER NOT NULL ," + // 1: width
                "\"HEIGHT\" INTEGER NOT NULL ," + // 2: height
                "\"COLOR_COUNT\" INTEGER NOT NULL ," + // 3: colorCount
                "\"SYMBOL_GRID_DATA\" BLOB," + // 4: symbolGridData
                "\"FRONT_GRID_DATA\" BLOB," + // 5: frontGridData
                "\"BACK_GRID_DATA\" BLOB," + // 6: backGridData
                "\"MARKER_GRID_DATA\" BLOB," + // 7: markerGridData
                "\"STITCHED_COUNT\" INTEGER NOT NULL ," + // 8: stitchedCount
                "\"DONE_COUNT\" INTEGER NOT NULL ," + // 9: doneCount
                "\"TOTAL_COUNT\" INTEGER NOT NULL ," + // 10: totalCount
                "\"QUARTER_COUNT\" INTEGER NOT NULL ," + // 11: quarterCount
                "\"SELECTED_INDEX\" INTEGER NOT NULL ," + // 12: selectedIndex
                "\"EMPTY_SYMBOL\" INTEGER NOT NULL ," + // 13: emptySymbol
                "\"FLAG_DATA\" BLOB," + // 14: flagData
                "\"SYMBOL_PALETTE\" BLOB," + // 15: symbolPalette
                "\"COUNT_PALETTE\" BLOB," + // 16: countPalette
                "\"SIZE_PALETTE\" BLOB," + // 17: sizePalette
                "\"PROGRESS\" INTEGER NOT NULL ," + // 18: progress
                "\"ORDER_DATA\" BLOB);"); // 19: orderData
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"t_cross_stitch\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, StitchPattern entity) {
        // The same statement is reused for many rows; clearing stops a blob from the previous
        // pattern from staying bound when this pattern's array is null.
        stmt.clearBindings();

        Long patternId = entity.getPatternId();
        if (patternId != null) {
            // Unbound when null, so SQLite picks the next _id on insert.
            stmt.bindLong(1, patternId);
        }
        // Primitive int fields have no null case and are bound directly; an unset field is stored
        // as 0.
        stmt.bindLong(2, entity.getWidth());
        stmt.bindLong(3, entity.getHeight());
        stmt.bindLong(4, entity.getColorCount());

        // The array is bound as it is, so the stored blob has exactly its length; an empty array
        // is stored as an empty blob, not NULL.
        byte[] symbolGridData = entity.getSymbolGridData();
        if (symbolGridData != null) {
            stmt.bindBlob(5, symbolGridData);
        }

        byte[] frontGridData = entity.getFrontGridData();
        if (frontGridData != null) {
            stmt.bindBlob(6, frontGridData);
        }

        byte[] backGridData = entity.getBackGridData();
        if (backGridData != null) {
            stmt.bindBlob(7, backGridData);
        }

        byte[] markerGridData = entity.getMarkerGridData();
        if (markerGridData != null) {
            stmt.bindBlob(8, markerGridData);
        }
        // Indexes 9 to 14 follow the ordinals 8 to 13 of StitchedCount through EmptySymbol.
        stmt.bindLong(9, entity.getStitchedCount());
        stmt.bindLong(10, entity.getDoneCount());
        stmt.bindLong(11, entity.getTotalCount());
        stmt.bindLong(12, entity.getQuarterCount());
        stmt.bindLong(13, entity.getSelectedIndex());
        stmt.bindLong(14, entity.getEmptySymbol());

        // flagData through sizePalette each follow the same rule as the grid blobs: bound only
        // when non-null, so a missing array stays NULL.
        byte[] flagData = entity.getFlagData();
        if (flagData != null) {
            stmt.bindBlob(15, flagData);
        }

        byte[] symbolPalette = entity.getSymbolPalette();
        if (symbolPalette != null) {
            stmt.bindBlob(16, symbolPalette);
        }

        byte[] countPalette = entity.getCountPalette();
        if (countPalette != null) {
            stmt.bindBlob(17, countPalette);
        }

        byte[] sizePalette = entity.getSizePalette();
        if (sizePalette != null) {
            stmt.bindBlob(18, sizePalette);
        }
        // Progress sits between the palettes and OrderData, at index 19.
        stmt.bindLong(19, entity.getProgress());

        byte[] orderData = entity.getOrderData();
        if (orderData != null) {
            stmt.bindBlob(20, orderData);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, StitchPattern entity) {
        // Same bindings as the DatabaseStatement overload above; the two must stay identical so a
        // pattern is written the same whichever statement type is used.
        stmt.clearBindings();

        Long patternId = entity.getPatternId();
        if (patternId != null) {
            stmt.bindLong(1, patternId);
        }
        // Width, height and colorCount always bind, so a pattern never stores them as NULL.
        stmt.bindLong(2, entity.getWidth());
        stmt.bindLong(3, entity.getHeight());
        stmt.bindLong(4, entity.getColorCount());

        byte[] symbolGridData = entity.getSymbolGridData();
        if (symbolGridData != null) {
            stmt.bindBlob(5, symbolGridData);
        }

        byte[] frontGridData = entity.getFrontGridData();
        if (frontGridData != null) {
            stmt.bindBlob(6, frontGridData);
        }

        byte[] backGridData = entity.getBackGridData();
        if (backGridData != null) {
            stmt.bindBlob(7, backGridData);
        }

        byte[] markerGridData = entity.getMarkerGridData();
        if (markerGridData != null) {
            stmt.bindBlob(8, markerGridData);
        }
        stmt.bindLong(9, entity.getStitchedCount());
        stmt.bindLong(10, entity.getDoneCount());
        stmt.bindLong(11, entity.getTotalCount());
        stmt.bindLong(12, entity.getQuarterCount());
        stmt.bindLong(13, entity.getSelectedIndex());
        stmt.bindLong(14, entity.getEmptySymbol());

        byte[] flagData = entity.getFlagData();
        if (flagData != null) {
            stmt.bindBlob(15, flagData);
        }

        byte[] symbolPalette = entity.getSymbolPalette();
        if (symbolPalette != null) {
            stmt.bindBlob(16, symbolPalette);
        }

        byte[] countPalette = entity.getCountPalette();
        if (countPalette != null) {
            stmt.bindBlob(17, countPalette);
        }

        byte[] sizePalette = entity.getSizePalette();
        if (sizePalette != null) {
            stmt.bindBlob(18, sizePalette);
        }
        stmt.bindLong(19, entity.getProgress());

        byte[] orderData = entity.getOrderData();
        if (orderData != null) {
            stmt.bindBlob(20, orderData);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads _id, the first column of this entity within the cursor.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public StitchPattern readEntity(Cursor cursor, int offset) {
        // Arguments follow the constructor's order, matching the column order, and a swap between
        // two int or two blob arguments would compile yet load the wrong data. NOT NULL columns
        // are read with getInt directly, while NULL blob columns come back as null, never as an
        // empty array.
        StitchPattern entity = new StitchPattern( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // patternId
            cursor.getInt(offset + 1), // width
            cursor.getInt(offset + 2), // height
            cursor.getInt(offset + 3), // colorCount
            cursor.isNull(offset + 4) ? null : cursor.getBlob(offset + 4), // symbolGridData
            cursor.isNull(offset + 5) ? null : cursor.getBlob(offset + 5), // frontGridData
            cursor.isNull(offset + 6) ? null : cursor.getBlob(offset + 6), // backGridData
            cursor.isNull(offset + 7) ? null : cursor.getBlob(offset + 7), // markerGridData
            cursor.getInt(offset + 8), // stitchedCount
            cursor.getInt(offset + 9), // doneCount
            cursor.getInt(offset + 10), // totalCount
            cursor.getInt(offset + 11), // quarterCount
            cursor.getInt(offset + 12), // selectedIndex
            cursor.getInt(offset + 13), // emptySymbol
            cursor.isNull(offset + 14) ? null : cursor.getBlob(offset + 14), // flagData
            cursor.isNull(offset + 15) ? null : cursor.getBlob(offset + 15), // symbolPalette
            cursor.isNull(offset + 16) ? null : cursor.getBlob(offset + 16), // countPalette
            cursor.isNull(offset + 17) ? null : cursor.getBlob(offset + 17), // sizePalette
            cursor.getInt(offset + 18), // progress
            cursor.isNull(offset + 19) ? null : cursor.getBlob(offset + 19) // orderData
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, StitchPattern entity, int offset) {
        // Refills an existing object in place, setting every field, so no value survives from what
        // it held before.
        entity.setPatternId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setWidth(cursor.getInt(offset + 1));
        entity.setHeight(cursor.getInt(offset + 2));
        entity.setColorCount(cursor.getInt(offset + 3));
        // Blob setters get null for a NULL column, so a pattern refilled from a row without grid
        // data drops any array it held.
        entity.setSymbolGridData(cursor.isNull(offset + 4) ? null : cursor.getBlob(offset + 4));
        entity.setFrontGridData(cursor.isNull(offset + 5) ? null : cursor.getBlob(offset + 5));
        entity.setBackGridData(cursor.isNull(offset + 6) ? null : cursor.getBlob(offset + 6));
        entity.setMarkerGridData(cursor.isNull(offset + 7) ? null : cursor.getBlob(offset + 7));
        entity.setStitchedCount(cursor.getInt(offset + 8));
        entity.setDoneCount(cursor.getInt(offset + 9));
        entity.setTotalCount(cursor.getInt(offset + 10));
        entity.setQuarterCount(cursor.getInt(offset + 11));
        entity.setSelectedIndex(cursor.getInt(offset + 12));
        entity.setEmptySymbol(cursor.getInt(offset + 13));
        entity.setFlagData(cursor.isNull(offset + 14) ? null : cursor.getBlob(offset + 14));
        entity.setSymbolPalette(cursor.isNull(offset + 15) ? null : cursor.getBlob(offset + 15));
        entity.setCountPalette(cursor.isNull(offset + 16) ? null : cursor.getBlob(offset + 16));
        entity.setSizePalette(cursor.isNull(offset + 17) ? null : cursor.getBlob(offset + 17));
        entity.setProgress(cursor.getInt(offset + 18));
        // orderData is the last column at offset + 19; the setters run in column order but none
        // depends on another.
        entity.setOrderData(cursor.isNull(offset + 19) ? null : cursor.getBlob(offset + 19));
    }

    @Override
    protected final Long updateKeyAfterInsert(StitchPattern entity, long rowId) {
        // Stores the new row id on the pattern, so a later update or delete of this object targets
        // its row.
        entity.setPatternId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(StitchPattern entity) {
        if(entity != null) {
            // Null when the pattern has never been inserted.
            return entity.getPatternId();
        } else {
            return null;
        }
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
