/*
 * Maps AchievementStats objects to and from the ACHIEVEMENT_STATS SQLite table for greenDAO's
 * AbstractDao, keyed by a Long row id. createTable and dropTable manage the schema. On writes,
 * bindValues copies entity fields into statement slots; on reads, readEntity and readKey pull them
 * back from a cursor at a caller-given offset. All these paths share one column order, from 0 for
 * the id to 15 for euid, fixed by the Properties ordinals, the CREATE TABLE text, the bind indexes
 * and the cursor offsets, so all four must change together. After an insert, the generated row id
 * is copied back into the entity.
 */
package com.quaviren.entities;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.Date;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "ACHIEVEMENT_STATS".
 */
public class AchievementStatsDao extends AbstractDao<AchievementStats, Long> {

    /**
     * The table name is also written literally into the CREATE and DROP statements below, so
     * renaming it means changing those strings too.
     */
    public static final String TABLENAME = "ACHIEVEMENT_STATS";

    /**
     * Properties of entity AchievementStats.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property gives an ordinal, Java type, field name, primary-key flag and column name.
         * The ordinal equals the cursor offset used in readEntity and is one less than the bind
         * index. Only ObjectId is marked as the key, and it maps to SQLite's _id column.
         */
        public final static Property ObjectId = new Property(0, Long.class, "objectId", true, "_id");
        public final static Property MConnectedAchivement = new Property(1, boolean.class, "mConnectedAchivement", false, "M_CONNECTED_ACHIVEMENT");
        public final static Property MFriendAchivement = new Property(2, boolean.class, "mFriendAchivement", false, "M_FRIEND_ACHIVEMENT");
        public final static Property MFiverAchievement = new Property(3, boolean.class, "mFiverAchievement", false, "M_FIVER_ACHIEVEMENT");
        public final static Property M360DegreeAchievement = new Property(4, boolean.class, "m360DegreeAchievement", false, "M360_DEGREE_ACHIEVEMENT");
        public final static Property MMatchTAchievement = new Property(5, boolean.class, "mMatchTAchievement", false, "M_MATCH_TACHIEVEMENT");
        public final static Property MOddMasterAchievement = new Property(6, boolean.class, "mOddMasterAchievement", false, "M_ODD_MASTER_ACHIEVEMENT");
        public final static Property MJustMissedAchievement = new Property(7, boolean.class, "mJustMissedAchievement", false, "M_JUST_MISSED_ACHIEVEMENT");
        public final static Property M10KAchievement = new Property(8, boolean.class, "m10KAchievement", false, "M10_KACHIEVEMENT");
        public final static Property M8FliesAchievement = new Property(9, boolean.class, "m8FliesAchievement", false, "M8_FLIES_ACHIEVEMENT");
        public final static Property MFullJarAchievement = new Property(10, boolean.class, "mFullJarAchievement", false, "M_FULL_JAR_ACHIEVEMENT");
        /**
         * The dates are declared as Date here but stored in INTEGER columns holding epoch
         * milliseconds.
         */
        public final static Property UpdatedAt = new Property(11, Date.class, "updatedAt", false, "UPDATED_AT");
        public final static Property CreatedAt = new Property(12, Date.class, "createdAt", false, "CREATED_AT");
        public final static Property SyncStatus = new Property(13, int.class, "syncStatus", false, "SYNC_STATUS");
        public final static Property Memberid = new Property(14, int.class, "memberid", false, "MEMBERID");
        public final static Property Euid = new Property(15, String.class, "euid", false, "EUID");
    }


    /**
     * This constructor takes configuration only; the second form also hands the owning DaoSession
     * to the superclass.
     */
    public AchievementStatsDao(DaoConfig config) {
        super(config);
    }
    
    public AchievementStatsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so calling it on
        // an existing database does nothing instead of raising an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The booleans and the two ints are NOT NULL INTEGER columns, while the dates and EUID
        // allow NULL; these are exactly the fields bindValues may leave unbound. _id uses
        // AUTOINCREMENT, so an insert with no id gets a new row id that is never reused.
        db.execSQL("CREATE TABLE " + constraint + "\"ACHIEVEMENT_STATS\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: objectId
                "\"M_CONNECTED_ACHIVEMENT\" INTEGER NOT NULL ," + // 1: mConnectedAchivement
                "\"M_FRIEND_ACHIVEMENT\" INTEGER NOT NULL ," + // 2: mFriendAchivement
                "\"M_FIVER_ACHIEVEMENT\" INTEGER NOT NULL ," + // 3: mFiverAchievement
                "\"M360_DEGREE_ACHIEVEMENT\" INTEGER NOT NULL ," + // 4: m360DegreeAchievement
                "\"M_MATCH_TACHIEVEMENT\" INTEGER NOT NULL ," + // 5: mMatchTAchievement
                "\"M_ODD_MASTER_ACHIEVEMENT\" INTEGER NOT NULL ," + // 6: mOddMasterAchievement
                "\"M_JUST_MISSED_ACHIEVEMENT\" INTEGER NOT NULL ," + // 7: mJustMissedAchievement
                "\"M10_KACHIEVEMENT\" INTEGER NOT NULL ," + // 8: m10KAchievement
                "\"M8_FLIES_ACHIEVEMENT\" INTEGER NOT NULL ," + // 9: m8FliesAchievement
                "\"M_FULL_JAR_ACHIEVEMENT\" INTEGER NOT NULL ," + // 10: mFullJarAchievement
                "\"UPDATED_AT\" INTEGER," + // 11: updatedAt
                "\"CREATED_AT\" INTEGER," + // 12: createdAt
                "\"SYNC_STATUS\" INTEGER NOT NULL ," + // 13: syncStatus
                "\"MEMBERID\" INTEGER NOT NULL ," + // 14: memberid
                "\"EUID\" TEXT);"); // 15: euid
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist raises an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ACHIEVEMENT_STATS\"";
        db.execSQL(sql);
    }

    /**
     * Slot n + 1 receives the field with ordinal n, because statement parameters count from 1.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, AchievementStats entity) {
        // Clearing first matters on a reused statement: a null id, date or euid is skipped below.
        // Without the clear, that slot would keep the previous entity's value instead of binding
        // NULL.
        stmt.clearBindings();
 
        Long objectId = entity.getObjectId();
        // A null id leaves slot 1 NULL, so SQLite assigns the next row id. For example, an entity
        // with objectId null and only mFiverAchievement true binds NULL, then 0, 0, 1 in slots 2
        // to 4.
        if (objectId != null) {
            stmt.bindLong(1, objectId);
        }
        // Booleans are written as 1L or 0L because SQLite has no boolean type.
        stmt.bindLong(2, entity.getMConnectedAchivement() ? 1L: 0L);
        stmt.bindLong(3, entity.getMFriendAchivement() ? 1L: 0L);
        stmt.bindLong(4, entity.getMFiverAchievement() ? 1L: 0L);
        stmt.bindLong(5, entity.getM360DegreeAchievement() ? 1L: 0L);
        stmt.bindLong(6, entity.getMMatchTAchievement() ? 1L: 0L);
        stmt.bindLong(7, entity.getMOddMasterAchievement() ? 1L: 0L);
        stmt.bindLong(8, entity.getMJustMissedAchievement() ? 1L: 0L);
        stmt.bindLong(9, entity.getM10KAchievement() ? 1L: 0L);
        stmt.bindLong(10, entity.getM8FliesAchievement() ? 1L: 0L);
        stmt.bindLong(11, entity.getMFullJarAchievement() ? 1L: 0L);
 
        Date updatedAt = entity.getUpdatedAt();
        if (updatedAt != null) {
            // Dates are stored as Date.getTime(), milliseconds since the epoch, and rebuilt with
            // new Date(long) on read.
            stmt.bindLong(12, updatedAt.getTime());
        }
 
        Date createdAt = entity.getCreatedAt();
        if (createdAt != null) {
            stmt.bindLong(13, createdAt.getTime());
        }
        stmt.bindLong(14, entity.getSyncStatus());
        stmt.bindLong(15, entity.getMemberid());
 
        String euid = entity.getEuid();
        if (euid != null) {
            stmt.bindString(16, euid);
        }
    }

    /**
     * Same mapping as the DatabaseStatement overload, but for a raw Android SQLiteStatement. The
     * two bodies must stay identical, or the two paths would store the same entity differently.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, AchievementStats entity) {
        stmt.clearBindings();
 
        Long objectId = entity.getObjectId();
        if (objectId != null) {
            stmt.bindLong(1, objectId);
        }
        stmt.bindLong(2, entity.getMConnectedAchivement() ? 1L: 0L);
        stmt.bindLong(3, entity.getMFriendAchivement() ? 1L: 0L);
        stmt.bindLong(4, entity.getMFiverAchievement() ? 1L: 0L);
        stmt.bindLong(5, entity.getM360DegreeAchievement() ? 1L: 0L);
        stmt.bindLong(6, entity.getMMatchTAchievement() ? 1L: 0L);
        stmt.bindLong(7, entity.getMOddMasterAchievement() ? 1L: 0L);
        stmt.bindLong(8, entity.getMJustMissedAchievement() ? 1L: 0L);
        stmt.bindLong(9, entity.getM10KAchievement() ? 1L: 0L);
        stmt.bindLong(10, entity.getM8FliesAchievement() ? 1L: 0L);
        stmt.bindLong(11, entity.getMFullJarAchievement() ? 1L: 0L);
 
        Date updatedAt = entity.getUpdatedAt();
        if (updatedAt != null) {
            stmt.bindLong(12, updatedAt.getTime());
        }
 
        Date createdAt = entity.getCreatedAt();
        if (createdAt != null) {
            stmt.bindLong(13, createdAt.getTime());
        }
        stmt.bindLong(14, entity.getSyncStatus());
        stmt.bindLong(15, entity.getMemberid());
 
        String euid = entity.getEuid();
        if (euid != null) {
            stmt.bindString(16, euid);
        }
    }

    /**
     * Returns null when the column at offset holds NULL, so a row without an id yields a null key
     * rather than 0.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public AchievementStats readEntity(Cursor cursor, int offset) {
        // Reads column offset + i for field i, where offset lets this table's columns start
        // anywhere in the cursor row. Any non-zero stored flag value reads as true.
        AchievementStats entity = new AchievementStats( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // objectId
            cursor.getShort(offset + 1) != 0, // mConnectedAchivement
            cursor.getShort(offset + 2) != 0, // mFriendAchivement
            cursor.getShort(offset + 3) != 0, // mFiverAchievement
            cursor.getShort(offset + 4) != 0, // m360DegreeAchievement
            cursor.getShort(offset + 5) != 0, // mMatchTAchievement
            cursor.getShort(offset + 6) != 0, // mOddMasterAchievement
            cursor.getShort(offset + 7) != 0, // mJustMissedAchievement
            cursor.getShort(offset + 8) != 0, // m10KAchievement
            cursor.getShort(offset + 9) != 0, // m8FliesAchievement
            cursor.getShort(offset + 10) != 0, // mFullJarAchievement
            cursor.isNull(offset + 11) ? null : new java.util.Date(cursor.getLong(offset + 11)), // updatedAt
            cursor.isNull(offset + 12) ? null : new java.util.Date(cursor.getLong(offset + 12)), // createdAt
            cursor.getInt(offset + 13), // syncStatus
            cursor.getInt(offset + 14), // memberid
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15) // euid
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, AchievementStats entity, int offset) {
        // Refills an existing instance in place through the setters, using the same offsets, so
        // the object's identity is kept.
        entity.setObjectId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMConnectedAchivement(cursor.getShort(offset + 1) != 0);
        entity.setMFriendAchivement(cursor.getShort(offset + 2) != 0);
        entity.setMFiverAchievement(cursor.getShort(offset + 3) != 0);
        entity.setM360DegreeAchievement(cursor.getShort(offset + 4) != 0);
        entity.setMMatchTAchievement(cursor.getShort(offset + 5) != 0);
        entity.setMOddMasterAchievement(cursor.getShort(offset + 6) != 0);
        entity.setMJustMissedAchievement(cursor.getShort(offset + 7) != 0);
        entity.setM10KAchievement(cursor.getShort(offset + 8) != 0);
        entity.setM8FliesAchievement(cursor.getShort(offset + 9) != 0);
        entity.setMFullJarAchievement(cursor.getShort(offset + 10) != 0);
        entity.setUpdatedAt(cursor.isNull(offset + 11) ? null : new java.util.Date(cursor.getLong(offset + 11)));
        entity.setCreatedAt(cursor.isNull(offset + 12) ? null : new java.util.Date(cursor.getLong(offset + 12)));
        entity.setSyncStatus(cursor.getInt(offset + 13));
        entity.setMemberid(cursor.getInt(offset + 14));
        entity.setEuid(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(AchievementStats entity, long rowId) {
        // greenDAO calls this after an insert with the new row id. Storing it in the entity lets
        // later updates and deletes find the row.
        entity.setObjectId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(AchievementStats entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getObjectId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(AchievementStats entity) {
        // True only once objectId is set, either by the caller or after an insert.
        return entity.getObjectId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Allows greenDAO to update and refill existing instances of this entity rather than
        // treating them as read-only.
        return true;
    }
    
}
