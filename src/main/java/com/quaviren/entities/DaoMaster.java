/*
 * Ties the five entity tables to one greenDAO database at schema version 1. The constructors
 * register each DAO class, newSession hands the registered configs to a DaoSession, and the open
 * helpers create the tables on first open or, in the development helper, drop and rebuild them on
 * upgrade. createAllTables and dropAllTables list the same five DAOs as the constructor, so a DAO
 * added in one place must be added in all three.
 */
package com.quaviren.entities;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 1): knows all DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to both the master and the open helper; raising it makes an existing database go
     * through onUpgrade.
     */
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        AchievementStatsDao.createTable(db, ifNotExists);
        BestStatDao.createTable(db, ifNotExists);
        LevelStatDao.createTable(db, ifNotExists);
        MemberStatsDao.createTable(db, ifNotExists);
        PowerStatDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        AchievementStatsDao.dropTable(db, ifExists);
        BestStatDao.dropTable(db, ifExists);
        LevelStatDao.dropTable(db, ifExists);
        MemberStatsDao.dropTable(db, ifExists);
        PowerStatDao.dropTable(db, ifExists);
    }

    public DaoMaster(SQLiteDatabase db) {
        // Wraps the Android database in greenDAO's Database interface so both constructors share
        // one path.
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // DaoSession clones the config of each of these five classes.
        registerDaoClass(AchievementStatsDao.class);
        registerDaoClass(BestStatDao.class);
        registerDaoClass(LevelStatDao.class);
        registerDaoClass(MemberStatsDao.class);
        registerDaoClass(PowerStatDao.class);
    }

    public DaoSession newSession() {
        // A Session identity scope keeps one object per key for the life of the session, so
        // loading the same row twice returns the same instance.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /** Creates all tables when the database is first created. */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            // ifNotExists is false because onCreate runs only for a new database, so a table that
            // already exists makes the CREATE fail.
            createAllTables(db, false);
        }
    }

    /** WARNING: Drops all tables on Upgrade! Use only during development. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            // Every row in all five tables is lost here; ifExists true lets this run even when a
            // table was never created.
            dropAllTables(db, true);
            onCreate(db);
        }
    }
}
