/*
 * Ties the nine table DAOs to schema version 9: createAllTables builds every table,
 * SchemaOpenHelper opens the database at that version and creates the tables on first open, and
 * the constructor registers each DAO class so newSession can hand the resulting config map to a
 * DaoSession. A table added later must be added both to createAllTables and to the constructor's
 * registrations, or sessions will not find its config.
 */
package com.ixtafen.cross_stitch.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 9): knows all DAOs.
*/ 
public class DaoMaster extends AbstractDaoMaster {

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // With false, each CREATE TABLE fails if its table already exists; true adds IF NOT EXISTS
        // so the call can be repeated.
        CategoryDao.createTable(db, ifNotExists);
        CategoryGroupDao.createTable(db, ifNotExists);
        CrossStitchDao.createTable(db, ifNotExists);
        DownloadTaskDao.createTable(db, ifNotExists);
        GalleryDao.createTable(db, ifNotExists);
        GroupDao.createTable(db, ifNotExists);
        GroupWorkDao.createTable(db, ifNotExists);
        InviteLinkDao.createTable(db, ifNotExists);
        WorkDao.createTable(db, ifNotExists);
    }
    
    public static abstract class SchemaOpenHelper extends DatabaseOpenHelper {
        public SchemaOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            // Both this helper and the DaoMaster constructor pass 9; keep them equal when the
            // schema changes.
            super(context, name, factory, 9);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version 9");
            // onCreate runs only for a database with no tables yet, so the plain CREATE TABLE form
            // is used.
            createAllTables(db, false);
        }
    }

    public DaoMaster(SQLiteDatabase sqLiteDatabase) {
        // Wraps the raw database so both constructors share one path.
        this(new StandardDatabase(sqLiteDatabase));
    }

    public DaoMaster(Database db) {
        super(db, 9);
        // Each registration adds a DaoConfig for that class to daoConfigMap, which DaoSession
        // later looks up by class.
        registerDaoClass(CategoryDao.class);
        registerDaoClass(CategoryGroupDao.class);
        registerDaoClass(CrossStitchDao.class);
        registerDaoClass(DownloadTaskDao.class);
        registerDaoClass(GalleryDao.class);
        registerDaoClass(GroupDao.class);
        registerDaoClass(GroupWorkDao.class);
        registerDaoClass(InviteLinkDao.class);
        registerDaoClass(WorkDao.class);
    }
    
    @Override
    public DaoSession newSession() {
        // Without an explicit type, sessions use Session scope and cache loaded entities by key.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
    
}
