/*
 * Maps WorkDetail objects to rows of t_work, a 22-column table with an auto-assigned id, one
 * required text column, four optional text columns, twelve required numeric columns and four
 * optional numeric ones. bindValues copies an entity into a statement in column order. readEntity
 * and readKey rebuild it from a cursor row that starts at a given offset, and updateKeyAfterInsert
 * writes the new row id back. Primitive fields are bound and read directly, while boxed and
 * optional text fields are bound only when set and read as null when the column is NULL. A new
 * column must take the same position in Properties, createTable, both bindValues overloads and
 * both readEntity methods.
 */
package com.ixtafen.cross_stitch.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.ixtafen.cross_stitch.entity.WorkDetail;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "t_work".
 */
public class WorkDao extends AbstractDao<WorkDetail, Long> {

    public static final String TABLENAME = "t_work";

    /**
     * Properties of entity {@link WorkDetail}.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Column names here must match createTable exactly, including case: this one is
         * pixels_bitmap while others are upper case, such as SRC_BITMAP.
         */
        public final static Property pixelsBitmap = new Property(1, String.class, "pixelsBitmap", false, "pixels_bitmap");
        public final static Property fillBitmap = new Property(2, String.class, "fillBitmap", false, "fill_bitmap");
        public final static Property positionData = new Property(3, String.class, "positionData", false, "position_data");
        public final static Property srcBitmap = new Property(4, String.class, "srcBitmap", false, "SRC_BITMAP");
        /**
         * The primitive-typed properties from here through colors map to NOT NULL columns, so
         * every row holds a value for them.
         */
        public final static Property finished = new Property(5, int.class, "finished", false, "FINISHED");
        public final static Property time = new Property(6, long.class, "time", false, "TIME");
        public final static Property milliseconds = new Property(7, long.class, "milliseconds", false, "MILLISECONDS");
        public final static Property price = new Property(8, int.class, "price", false, "PRICE");
        public final static Property enable = new Property(9, int.class, "enable", false, "ENABLE");
        public final static Property pos = new Property(10, int.class, "pos", false, "POS");
        public final static Property copyright = new Property(11, int.class, "copyright", false, "COPYRIGHT");
        public final static Property rate = new Property(12, int.class, "rate", false, "RATE");
        public final static Property uniqueid = new Property(13, long.class, "uniqueid", false, "UNIQUEID");
        public final static Property width = new Property(14, int.class, "width", false, "WIDTH");
        public final static Property height = new Property(15, int.class, "height", false, "HEIGHT");
        public final static Property colors = new Property(16, int.class, "colors", false, "COLORS");
        /**
         * Boxed types mark nullable columns; a null field is stored as SQL NULL and read back as
         * null.
         */
        public final static Property firebaseVersion = new Property(17, Integer.class, "firebaseVersion", false, "FIREBASE_VERSION");
        public final static Property crossStitchId = new Property(18, Long.class, "crossStitchId", false, "CROSS_STITCH_ID");
        public final static Property shared = new Property(19, Integer.class, "shared", false, "SHARED");
        public final static Property fileBaseData = new Property(20, String.class, "fileBaseData", false, "FILE_BASE_DATA");
        /**
         * The last ordinal is 21, so the table has 22 columns and bindValues uses slots 1 through
         * 22.
         */
        public final static Property removeAd = new Property(21, Integer.class, "removeAd", false, "remove_ad");
    }


    public WorkDao(DaoConfig config) {
        super(config);
    }
    
    public WorkDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The trailing comment on each line gives that column's Property ordinal, and the
        // declaration order fixes the cursor position readEntity expects, so a column cannot move
        // here without moving there too; AUTOINCREMENT keeps SQLite from reusing the id of a
        // deleted row.
        db.execSQL("CREATE TABLE " + constraint + "\"t_work\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"pixels_bitmap\" TEXT NOT NULL ," + // 1: pixelsBitmap
                "\"fill_bitmap\" TEXT," + // 2: fillBitmap
                "\"position_data\" TEXT," + // 3: positionData
                "\"SRC_BITMAP\" TEXT," + // 4: srcBitmap
                "\"FINISHED\" INTEGER NOT NULL ," + // 5: finished
                "\"TIME\" INTEGER NOT NULL ," + // 6: time
                "\"MILLISECONDS\" INTEGER NOT NULL ," + // 7: milliseconds
                "\"PRICE\" INTEGER NOT NULL ," + // 8: price
                "\"ENABLE\" INTEGER NOT NULL ," + // 9: enable
                "\"POS\" INTEGER NOT NULL ," + // 10: pos
                "\"COPYRIGHT\" INTEGER NOT NULL ," + // 11: copyright
                "\"RATE\" INTEGER NOT NULL ," + // 12: rate
                "\"UNIQUEID\" INTEGER NOT NULL ," + // 13: uniqueid
                "\"WIDTH\" INTEGER NOT NULL ," + // 14: width
                "\"HEIGHT\" INTEGER NOT NULL ," + // 15: height
                "\"COLORS\" INTEGER NOT NULL ," + // 16: colors
                "\"FIREBASE_VERSION\" INTEGER," + // 17: firebaseVersion
                "\"CROSS_STITCH_ID\" INTEGER," + // 18: crossStitchId
                "\"SHARED\" INTEGER," + // 19: shared
                "\"FILE_BASE_DATA\" TEXT," + // 20: fileBaseData
                "\"remove_ad\" INTEGER);"); // 21: removeAd
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Without IF EXISTS, dropping a missing table raises an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"t_work\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, WorkDetail entity) {
        // Clearing first matters because null fields below are skipped, and a skipped slot must
        // read as NULL rather than keep the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves slot 1 unbound, so AUTOINCREMENT assigns the id on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Bound without a null check because the column is NOT NULL; the entity must carry a
        // pixelsBitmap before it is written.
        stmt.bindString(2, entity.getPixelsBitmap());
 
        String fillBitmap = entity.getFillBitmap();
        // Optional text fields left null stay unbound, so their columns are stored as NULL.
        if (fillBitmap != null) {
            stmt.bindString(3, fillBitmap);
        }
 
        String positionData = entity.getPositionData();
        if (positionData != null) {
            stmt.bindString(4, positionData);
        }
 
        String srcBitmap = entity.getSrcBitmap();
        if (srcBitmap != null) {
            stmt.bindString(5, srcBitmap);
        }
        // From finished at slot 6, ordinal 5, to colors at slot 17, ordinal 16, the primitives are
        // always bound; int values are widened to long by bindLong.
        stmt.bindLong(6, entity.getFinished());
        stmt.bindLong(7, entity.getTime());
        stmt.bindLong(8, entity.getMilliseconds());
        stmt.bindLong(9, entity.getPrice());
        stmt.bindLong(10, entity.getEnable());
        stmt.bindLong(11, entity.getPos());
        stmt.bindLong(12, entity.getCopyright());
        stmt.bindLong(13, entity.getRate());
        // uniqueid is already a long, so it binds without widening.
        stmt.bindLong(14, entity.getUniqueid());
        stmt.bindLong(15, entity.getWidth());
        stmt.bindLong(16, entity.getHeight());
        stmt.bindLong(17, entity.getColors());
 
        Integer firebaseVersion = entity.getFirebaseVersion();
        // The Integer is unboxed only after the null check, so a null field becomes NULL instead
        // of throwing NullPointerException.
        if (firebaseVersion != null) {
            stmt.bindLong(18, firebaseVersion);
        }
 
        Long crossStitchId = entity.getCrossStitchId();
        if (crossStitchId != null) {
            stmt.bindLong(19, crossStitchId);
        }
 
        Integer shared = entity.getShared();
        if (shared != null) {
            stmt.bindLong(20, shared);
        }
 
        String fileBaseData = entity.getFileBaseData();
        if (fileBaseData != null) {
            stmt.bindString(21, fileBaseData);
        }
 
        Integer removeAd = entity.getRemoveAd();
        if (removeAd != null) {
            // removeAd, ordinal 21, binds at slot 22, the last one.
            stmt.bindLong(22, removeAd);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, WorkDetail entity) {
        // Same sequence as the DatabaseStatement overload above, for a raw SQLiteStatement; the
        // two must stay in step.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // SQLiteStatement.bindString rejects null with IllegalArgumentException, so a WorkDetail
        // with no pixelsBitmap cannot be written through this path.
        stmt.bindString(2, entity.getPixelsBitmap());
 
        String fillBitmap = entity.getFillBitmap();
        if (fillBitmap != null) {
            stmt.bindString(3, fillBitmap);
        }
 
        String positionData = entity.getPositionData();
        if (positionData != null) {
            stmt.bindString(4, positionData);
        }
 
        String srcBitmap = entity.getSrcBitmap();
        if (srcBitmap != null) {
            stmt.bindString(5, srcBitmap);
        }
        stmt.bindLong(6, entity.getFinished());
        stmt.bindLong(7, entity.getTime());
        stmt.bindLong(8, entity.getMilliseconds());
        stmt.bindLong(9, entity.getPrice());
        stmt.bindLong(10, entity.getEnable());
        stmt.bindLong(11, entity.getPos());
        stmt.bindLong(12, entity.getCopyright());
        stmt.bindLong(13, entity.getRate());
        stmt.bindLong(14, entity.getUniqueid());
        stmt.bindLong(15, entity.getWidth());
        stmt.bindLong(16, entity.getHeight());
        stmt.bindLong(17, entity.getColors());
 
        Integer firebaseVersion = entity.getFirebaseVersion();
        if (firebaseVersion != null) {
            stmt.bindLong(18, firebaseVersion);
        }
 
        Long crossStitchId = entity.getCrossStitchId();
        if (crossStitchId != null) {
            stmt.bindLong(19, crossStitchId);
        }
 
        Integer shared = entity.getShared();
        if (shared != null) {
            stmt.bindLong(20, shared);
        }
 
        String fileBaseData = entity.getFileBaseData();
        if (fileBaseData != null) {
            stmt.bindString(21, fileBaseData);
        }
 
        Integer removeAd = entity.getRemoveAd();
        if (removeAd != null) {
            stmt.bindLong(22, removeAd);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this table's columns start in the cursor, so rows from a wider query can
        // be read past column 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public WorkDetail readEntity(Cursor cursor, int offset) {
        // The arguments follow the WorkDetail constructor's parameter order, and offset + n reads
        // the column with ordinal n; with offset 0, removeAd comes from cursor column 21.
        WorkDetail entity = new WorkDetail( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // pixelsBitmap
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // fillBitmap
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // positionData
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // srcBitmap
            cursor.getInt(offset + 5), // finished
            cursor.getLong(offset + 6), // time
            cursor.getLong(offset + 7), // milliseconds
            cursor.getInt(offset + 8), // price
            cursor.getInt(offset + 9), // enable
            cursor.getInt(offset + 10), // pos
            cursor.getInt(offset + 11), // copyright
            cursor.getInt(offset + 12), // rate
            cursor.getLong(offset + 13), // uniqueid
            cursor.getInt(offset + 14), // width
            cursor.getInt(offset + 15), // height
            cursor.getInt(offset + 16), // colors
            cursor.isNull(offset + 17) ? null : cursor.getInt(offset + 17), // firebaseVersion
            cursor.isNull(offset + 18) ? null : cursor.getLong(offset + 18), // crossStitchId
            cursor.isNull(offset + 19) ? null : cursor.getInt(offset + 19), // shared
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // fileBaseData
            cursor.isNull(offset + 21) ? null : cursor.getInt(offset + 21) // removeAd
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, WorkDetail entity, int offset) {
        // Overwrites every field in place, so an existing instance can be refreshed from a row
        // without creating a new object.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        // Read without an isNull check because the schema forbids NULL in this column.
        entity.setPixelsBitmap(cursor.getString(offset + 1));
        entity.setFillBitmap(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPositionData(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setSrcBitmap(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        // The twelve required numeric columns are read directly, since the schema guarantees each
        // holds a value.
        entity.setFinished(cursor.getInt(offset + 5));
        entity.setTime(cursor.getLong(offset + 6));
        entity.setMilliseconds(cursor.getLong(offset + 7));
        entity.setPrice(cursor.getInt(offset + 8));
        entity.setEnable(cursor.getInt(offset + 9));
        entity.setPos(cursor.getInt(offset + 10));
        entity.setCopyright(cursor.getInt(offset + 11));
        entity.setRate(cursor.getInt(offset + 12));
        entity.setUniqueid(cursor.getLong(offset + 13));
        entity.setWidth(cursor.getInt(offset + 14));
        entity.setHeight(cursor.getInt(offset + 15));
        entity.setColors(cursor.getInt(offset + 16));
        // The four boxed fields and the optional text fields are guarded by isNull, so a NULL
        // column gives a null field rather than a default number or string.
        entity.setFirebaseVersion(cursor.isNull(offset + 17) ? null : cursor.getInt(offset + 17));
        entity.setCrossStitchId(cursor.isNull(offset + 18) ? null : cursor.getLong(offset + 18));
        entity.setShared(cursor.isNull(offset + 19) ? null : cursor.getInt(offset + 19));
        entity.setFileBaseData(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        // removeAd is read from offset + 21, the table's last column.
        entity.setRemoveAd(cursor.isNull(offset + 21) ? null : cursor.getInt(offset + 21));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(WorkDetail entity, long rowId) {
        // Receives the row id SQLite assigned on insert; storing it on the entity lets later
        // updates and deletes find that row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(WorkDetail entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
