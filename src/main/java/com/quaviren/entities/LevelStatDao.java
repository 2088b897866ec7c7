/*
 * Maps LevelStat objects to and from the LEVEL_STAT SQLite table for greenDAO. Each Properties
 * index is the column's position in the createTable statement and its offset in cursor reads,
 * while statement bind positions are that index plus one. The bindValues overloads write an entity
 * into insert or update statements, and the readEntity methods build or refill an entity from a
 * cursor row. The nullable objectId in the "_id" column is the key; updateKeyAfterInsert writes
 * the generated row id back onto the entity after an insert.
 */
package com.quaviren.entities;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "LEVEL_STAT".
*/
public class LevelStatDao extends AbstractDao<LevelStat, Long> {

    /**
     * Also written literally into the SQL strings of createTable and dropTable, so a rename has to
     * change all three places.
     */
    public static final String TABLENAME = "LEVEL_STAT";

    /**
     * Properties of entity LevelStat.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Indexes 0 to 14 must keep matching the column order in createTable, the cursor offsets
         * in readEntity and, shifted by one, the bind positions in bindValues; this entry alone is
         * flagged as the primary key and maps to "_id" rather than an upper-case column name.
         */
        public final static Property ObjectId = new Property(0, Long.class, "objectId", true, "_id");
        public final static Property Memberid = new Property(1, int.class, "memberid", false, "MEMBERID");
        public final static Property Level = new Property(2, int.class, "level", false, "LEVEL");
        /**
         * Date properties are stored as INTEGER columns holding Date.getTime() milliseconds and
         * are read back with new Date(long).
         */
        public final static Property EnteredAt = new Property(3, java.util.Date.class, "enteredAt", false, "ENTERED_AT");
        public final static Property CompletedAt = new Property(4, java.util.Date.class, "completedAt", false, "COMPLETED_AT");
        public final static Property LastAttemptAt = new Property(5, java.util.Date.class, "lastAttemptAt", false, "LAST_ATTEMPT_AT");
        public final static Property Attempts = new Property(6, int.class, "attempts", false, "ATTEMPTS");
        public final static Property Moves = new Property(7, int.class, "moves", false, "MOVES");
        public final static Property Butterfly = new Property(8, int.class, "butterfly", false, "BUTTERFLY");
        public final static Property Score = new Property(9, int.class, "score", false, "SCORE");
        public final static Property Stars = new Property(10, int.class, "stars", false, "STARS");
        public final static Property CreatedAt = new Property(11, java.util.Date.class, "createdAt", false, "CREATED_AT");
        public final static Property UpdatedAt = new Property(12, java.util.Date.class, "updatedAt", false, "UPDATED_AT");
        public final static Property Euid = new Property(13, String.class, "euid", false, "EUID");
        public final static Property SyncStatus = new Property(14, int.class, "syncStatus", false, "SYNC_STATUS");
    }


    public LevelStatDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Passes the session through to AbstractDao; the one-argument constructor above leaves it out.
     */
    public LevelStatDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes "CREATE TABLE IF NOT EXISTS ..." and does
        // nothing when the table already exists instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The int fields are NOT NULL while the Date, String and key columns accept NULL, which is
        // why bindValues skips binding only for those nullable fields.
        db.execSQL("CREATE TABLE " + constraint + "\"LEVEL_STAT\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: objectId
                "\"MEMBERID\" INTEGER NOT NULL ," + // 1: memberid
                "\"LEVEL\" INTEGER NOT NULL ," + // 2: level
                "\"ENTERED_AT\" INTEGER," + // 3: enteredAt
                "\"COMPLETED_AT\" INTEGER," + // 4: completedAt
                "\"LAST_ATTEMPT_AT\" INTEGER," + // 5: lastAttemptAt
                "\"ATTEMPTS\" INTEGER NOT NULL ," + // 6: attempts
                "\"MOVES\" INTEGER NOT NULL ," + // 7: moves
                "\"BUTTERFLY\" INTEGER NOT NULL ," + // 8: butterfly
                "\"SCORE\" INTEGER NOT NULL ," + // 9: score
                "\"STARS\" INTEGER NOT NULL ," + // 10: stars
                "\"CREATED_AT\" INTEGER," + // 11: createdAt
                "\"UPDATED_AT\" INTEGER," + // 12: updatedAt
                "\"EUID\" TEXT," + // 13: euid
                "\"SYNC_STATUS\" INTEGER NOT NULL );"); // 14: syncStatus
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LEVEL_STAT\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, LevelStat entity) {
        // Clearing first matters because null fields are skipped rather than bound; without it a
        // reused statement would keep the previous entity's value in that slot instead of NULL.
        stmt.clearBindings();
 
        Long objectId = entity.getObjectId();
        // A null objectId leaves parameter 1 as NULL, and an INTEGER PRIMARY KEY AUTOINCREMENT
        // column then receives a new id from SQLite.
        if (objectId != null) {
            stmt.bindLong(1, objectId);
        }
        stmt.bindLong(2, entity.getMemberid());
        stmt.bindLong(3, entity.getLevel());
 
        java.util.Date enteredAt = entity.getEnteredAt();
        if (enteredAt != null) {
            // The date becomes epoch milliseconds, so a Date created as new Date(1500) is bound as
            // 1500.
            stmt.bindLong(4, enteredAt.getTime());
        }
 
        java.util.Date completedAt = entity.getCompletedAt();
        if (completedAt != null) {
            stmt.bindLong(5, completedAt.getTime());
        }
 
        java.util.Date lastAttemptAt = entity.getLastAttemptAt();
        if (lastAttemptAt != null) {
            stmt.bindLong(6, lastAttemptAt.getTime());
        }
        stmt.bindLong(7, entity.getAttempts());
        stmt.bindLong(8, entity.getMoves());
        stmt.bindLong(9, entity.getButterfly());
        stmt.bindLong(10, entity.getScore());
        stmt.bindLong(11, entity.getStars());
 
        java.util.Date createdAt = entity.getCreatedAt();
        if (createdAt != null) {
            stmt.bindLong(12, createdAt.getTime());
        }
 
        java.util.Date updatedAt = entity.getUpdatedAt();
        if (updatedAt != null) {
            stmt.bindLong(13, updatedAt.getTime());
        }
 
        String euid = entity.getEuid();
        if (euid != null) {
            stmt.bindString(14, euid);
        }
        // Parameter 15 carries property index 14; every position here is the Properties index plus
        // one.
        stmt.bindLong(15, entity.getSyncStatus());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, LevelStat entity) {
        // Same binding as the DatabaseStatement overload but on Android's own SQLiteStatement; the
        // two bodies must stay identical in positions and null handling.
        stmt.clearBindings();
 
        Long objectId = entity.getObjectId();
        if (objectId != null) {
            stmt.bindLong(1, objectId);
        }
        stmt.bindLong(2, entity.getMemberid());
        stmt.bindLong(3, entity.getLevel());
 
        java.util.Date enteredAt = entity.getEnteredAt();
        if (enteredAt != null) {
            stmt.bindLong(4, enteredAt.getTime());
        }
 
        java.util.Date completedAt = entity.getCompletedAt();
        if (completedAt != null) {
            stmt.bindLong(5, completedAt.getTime());
        }
 
        java.util.Date lastAttemptAt = entity.getLastAttemptAt();
        if (lastAttemptAt != null) {
            stmt.bindLong(6, lastAttemptAt.getTime());
        }
        stmt.bindLong(7, entity.getAttempts());
        stmt.bindLong(8, entity.getMoves());
        stmt.bindLong(9, entity.getButterfly());
        stmt.bindLong(10, entity.getScore());
        stmt.bindLong(11, entity.getStars());
 
        java.util.Date createdAt = entity.getCreatedAt();
        if (createdAt != null) {
            stmt.bindLong(12, createdAt.getTime());
        }
 
        java.util.Date updatedAt = entity.getUpdatedAt();
        if (updatedAt != null) {
            stmt.bindLong(13, updatedAt.getTime());
        }
 
        String euid = entity.getEuid();
        if (euid != null) {
            stmt.bindString(14, euid);
        }
        stmt.bindLong(15, entity.getSyncStatus());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key sits at the first column of the row segment; offset lets the entity's columns
        // start partway into a wider cursor.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public LevelStat readEntity(Cursor cursor, int offset) {
        // Arguments are read in Properties index order; NOT NULL int columns use getInt without a
        // null check, while nullable columns are tested with isNull so a NULL becomes null rather
        // than 0.
        LevelStat entity = new LevelStat( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // objectId
            cursor.getInt(offset + 1), // memberid
            cursor.getInt(offset + 2), // level
            cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)), // enteredAt
            cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)), // completedAt
            cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)), // lastAttemptAt
            cursor.getInt(offset + 6), // attempts
            cursor.getInt(offset + 7), // moves
            cursor.getInt(offset + 8), // butterfly
            cursor.getInt(offset + 9), // score
            cursor.getInt(offset + 10), // stars
            cursor.isNull(offset + 11) ? null : new java.util.Date(cursor.getLong(offset + 11)), // createdAt
            cursor.isNull(offset + 12) ? null : new java.util.Date(cursor.getLong(offset + 12)), // updatedAt
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // euid
            cursor.getInt(offset + 14) // syncStatus
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, LevelStat entity, int offset) {
        // Refills an existing instance in place with the same column-to-field mapping as the
        // constructor-based readEntity, so changes to one must be mirrored in the other.
        entity.setObjectId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMemberid(cursor.getInt(offset + 1));
        entity.setLevel(cursor.getInt(offset + 2));
        entity.setEnteredAt(cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)));
        entity.setCompletedAt(cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)));
        entity.setLastAttemptAt(cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)));
        entity.setAttempts(cursor.getInt(offset + 6));
        entity.setMoves(cursor.getInt(offset + 7));
        entity.setButterfly(cursor.getInt(offset + 8));
        entity.setScore(cursor.getInt(offset + 9));
        entity.setStars(cursor.getInt(offset + 10));
        entity.setCreatedAt(cursor.isNull(offset + 11) ? null : new java.util.Date(cursor.getLong(offset + 11)));
        entity.setUpdatedAt(cursor.isNull(offset + 12) ? null : new java.util.Date(cursor.getLong(offset + 12)));
        entity.setEuid(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setSyncStatus(cursor.getInt(offset + 14));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(LevelStat entity, long rowId) {
        // Stores the SQLite row id on the entity so later updates and deletes can find the row,
        // and returns it boxed as the key.
        entity.setObjectId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(LevelStat entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getObjectId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(LevelStat entity) {
        // Unlike getKey this does not check for a null entity, so callers must pass a non-null
        // one.
        return entity.getObjectId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets the base class perform update operations on this entity.
        return true;
    }
    
}
