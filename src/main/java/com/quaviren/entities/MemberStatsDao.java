/*
 * Maps MemberStats objects to rows of the MEMBER_STATS table for greenDAO. Properties fixes each
 * field's column index and name, createTable and dropTable manage the table, bindValues writes an
 * entity into a statement, and readEntity builds a new entity or refills an existing one from a
 * cursor. All of these rely on one column order, index 0 to 14, so a new column must take the same
 * position in Properties, the CREATE statement, both bindValues methods and both readEntity
 * methods. The key is the nullable _id column, filled by SQLite on insert and copied back into the
 * entity.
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
 * DAO for table "MEMBER_STATS".
*/
public class MemberStatsDao extends AbstractDao<MemberStats, Long> {

    /**
     * The SQL below spells the table name out itself, so a rename must change both places.
     */
    public static final String TABLENAME = "MEMBER_STATS";

    /**
     * Properties of entity MemberStats.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Only ObjectId has the primary-key flag set to true, and its column is _id rather than an
         * upper-case field name.
         */
        public final static Property ObjectId = new Property(0, Long.class, "objectId", true, "_id");
        public final static Property Firstname = new Property(1, String.class, "firstname", false, "FIRSTNAME");
        public final static Property Lastname = new Property(2, String.class, "lastname", false, "LASTNAME");
        public final static Property Picurl = new Property(3, String.class, "picurl", false, "PICURL");
        /**
         * Primitive int fields map to NOT NULL columns; the String and Date fields map to nullable
         * ones.
         */
        public final static Property Level = new Property(4, int.class, "level", false, "LEVEL");
        public final static Property Episode = new Property(5, int.class, "episode", false, "EPISODE");
        public final static Property SyncStatus = new Property(6, int.class, "syncStatus", false, "SYNC_STATUS");
        public final static Property Memberid = new Property(7, int.class, "memberid", false, "MEMBERID");
        public final static Property Euid = new Property(8, String.class, "euid", false, "EUID");
        public final static Property Life = new Property(9, int.class, "life", false, "LIFE");
        /**
         * Isneo and Adfree are bytes, stored as SQLite integers and read back through getShort
         * with a (byte) cast.
         */
        public final static Property Isneo = new Property(10, byte.class, "isneo", false, "ISNEO");
        public final static Property Adfree = new Property(11, byte.class, "adfree", false, "ADFREE");
        /**
         * Dates are stored in INTEGER columns as milliseconds since the epoch, not as text.
         */
        public final static Property UpdatedAt = new Property(12, java.util.Date.class, "updatedAt", false, "UPDATED_AT");
        public final static Property CreatedAt = new Property(13, java.util.Date.class, "createdAt", false, "CREATED_AT");
        public final static Property Currentplay = new Property(14, int.class, "currentplay", false, "CURRENTPLAY");
    }


    public MemberStatsDao(DaoConfig config) {
        super(config);
    }
    
    public MemberStatsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the CREATE does nothing when the table is already there.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT on _id keeps SQLite from reusing the ids of deleted rows.
        db.execSQL("CREATE TABLE " + constraint + "\"MEMBER_STATS\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: objectId
                "\"FIRSTNAME\" TEXT," + // 1: firstname
                "\"LASTNAME\" TEXT," + // 2: lastname
                "\"PICURL\" TEXT," + // 3: picurl
                "\"LEVEL\" INTEGER NOT NULL ," + // 4: level
                "\"EPISODE\" INTEGER NOT NULL ," + // 5: episode
                "\"SYNC_STATUS\" INTEGER NOT NULL ," + // 6: syncStatus
                "\"MEMBERID\" INTEGER NOT NULL ," + // 7: memberid
                "\"EUID\" TEXT," + // 8: euid
                "\"LIFE\" INTEGER NOT NULL ," + // 9: life
                "\"ISNEO\" INTEGER NOT NULL ," + // 10: isneo
                "\"ADFREE\" INTEGER NOT NULL ," + // 11: adfree
                "\"UPDATED_AT\" INTEGER," + // 12: updatedAt
                "\"CREATED_AT\" INTEGER," + // 13: createdAt
                "\"CURRENTPLAY\" INTEGER NOT NULL );"); // 14: currentplay
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MEMBER_STATS\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MemberStats entity) {
        // Clearing first matters if the statement is reused: a null field skips its bind below, so
        // without this the column would keep the previous entity's value instead of getting NULL.
        stmt.clearBindings();
 
        // Bind positions are one-based, so the Properties index n binds at n+1; a null objectId
        // leaves _id NULL so SQLite assigns the key on insert.
        Long objectId = entity.getObjectId();
        if (objectId != null) {
            stmt.bindLong(1, objectId);
        }
 
        String firstname = entity.getFirstname();
        if (firstname != null) {
            stmt.bindString(2, firstname);
        }
 
        String lastname = entity.getLastname();
        if (lastname != null) {
            stmt.bindString(3, lastname);
        }
 
        String picurl = entity.getPicurl();
        if (picurl != null) {
            stmt.bindString(4, picurl);
        }
        // Primitive fields are bound every time, so an unset level, episode, sync status or member
        // id is stored as 0.
        stmt.bindLong(5, entity.getLevel());
        stmt.bindLong(6, entity.getEpisode());
        stmt.bindLong(7, entity.getSyncStatus());
        stmt.bindLong(8, entity.getMemberid());
 
        String euid = entity.getEuid();
        if (euid != null) {
            stmt.bindString(9, euid);
        }
        stmt.bindLong(10, entity.getLife());
        // The bytes widen to long; a byte of -1 is stored as -1 and comes back as -1 after the
        // cast in readEntity.
        stmt.bindLong(11, entity.getIsneo());
        stmt.bindLong(12, entity.getAdfree());
 
        java.util.Date updatedAt = entity.getUpdatedAt();
        if (updatedAt != null) {
            // getTime gives milliseconds, so a Date one second after the epoch is stored as 1000.
            stmt.bindLong(13, updatedAt.getTime());
        }
 
        java.util.Date createdAt = entity.getCreatedAt();
        if (createdAt != null) {
            stmt.bindLong(14, createdAt.getTime());
        }
        stmt.bindLong(15, entity.getCurrentplay());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, MemberStats entity) {
        // Same bindings as the DatabaseStatement version, for the plain Android statement type;
        // the two must change together.
        stmt.clearBindings();
 
        Long objectId = entity.getObjectId();
        if (objectId != null) {
            stmt.bindLong(1, objectId);
        }
 
        String firstname = entity.getFirstname();
        if (firstname != null) {
            stmt.bindString(2, firstname);
        }
 
        String lastname = entity.getLastname();
        if (lastname != null) {
            stmt.bindString(3, lastname);
        }
 
        String picurl = entity.getPicurl();
        if (picurl != null) {
            stmt.bindString(4, picurl);
        }
        stmt.bindLong(5, entity.getLevel());
        stmt.bindLong(6, entity.getEpisode());
        stmt.bindLong(7, entity.getSyncStatus());
        stmt.bindLong(8, entity.getMemberid());
 
        String euid = entity.getEuid();
        if (euid != null) {
            stmt.bindString(9, euid);
        }
        stmt.bindLong(10, entity.getLife());
        stmt.bindLong(11, entity.getIsneo());
        stmt.bindLong(12, entity.getAdfree());
 
        java.util.Date updatedAt = entity.getUpdatedAt();
        if (updatedAt != null) {
            stmt.bindLong(13, updatedAt.getTime());
        }
 
        java.util.Date createdAt = entity.getCreatedAt();
        if (createdAt != null) {
            stmt.bindLong(14, createdAt.getTime());
        }
        stmt.bindLong(15, entity.getCurrentplay());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is added to every column index, so the entity can be read from a cursor whose
        // first column is not its own.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public MemberStats readEntity(Cursor cursor, int offset) {
        // Nullable columns go through isNull so that a NULL becomes null; NOT NULL columns are
        // read directly in the order of the constructor's parameters.
        MemberStats entity = new MemberStats( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // objectId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // firstname
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // lastname
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // picurl
            cursor.getInt(offset + 4), // level
            cursor.getInt(offset + 5), // episode
            cursor.getInt(offset + 6), // syncStatus
            cursor.getInt(offset + 7), // memberid
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // euid
            cursor.getInt(offset + 9), // life
            (byte) cursor.getShort(offset + 10), // isneo
            (byte) cursor.getShort(offset + 11), // adfree
            cursor.isNull(offset + 12) ? null : new java.util.Date(cursor.getLong(offset + 12)), // updatedAt
            cursor.isNull(offset + 13) ? null : new java.util.Date(cursor.getLong(offset + 13)), // createdAt
            cursor.getInt(offset + 14) // currentplay
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, MemberStats entity, int offset) {
        // Refreshes an existing object in place, field by field in the same order as the
        // constructor call above, so code already holding the object sees the stored values.
        entity.setObjectId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFirstname(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setLastname(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPicurl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setLevel(cursor.getInt(offset + 4));
        entity.setEpisode(cursor.getInt(offset + 5));
        entity.setSyncStatus(cursor.getInt(offset + 6));
        entity.setMemberid(cursor.getInt(offset + 7));
        entity.setEuid(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setLife(cursor.getInt(offset + 9));
        entity.setIsneo((byte) cursor.getShort(offset + 10));
        entity.setAdfree((byte) cursor.getShort(offset + 11));
        entity.setUpdatedAt(cursor.isNull(offset + 12) ? null : new java.util.Date(cursor.getLong(offset + 12)));
        entity.setCreatedAt(cursor.isNull(offset + 13) ? null : new java.util.Date(cursor.getLong(offset + 13)));
        entity.setCurrentplay(cursor.getInt(offset + 14));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(MemberStats entity, long rowId) {
        // The row id SQLite returns equals _id because _id is an INTEGER PRIMARY KEY; writing it
        // back lets the entity be updated or deleted by key later.
        entity.setObjectId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(MemberStats entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getObjectId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(MemberStats entity) {
        // An entity not yet inserted has a null objectId and so reports no key.
        return entity.getObjectId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true allows rows to be updated through this DAO.
        return true;
    }
    
}
