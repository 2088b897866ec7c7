/*
 * Maps BestStat entities to and from the BEST_STAT SQLite table for greenDAO. createTable and
 * dropTable manage the schema. The two bindValues overloads write an entity's fields into an
 * insert or update statement in column order. readEntity and readKey turn a cursor row back into
 * fields, starting at a column offset the caller supplies. After an insert, updateKeyAfterInsert
 * copies the new row id into objectId, which getKey and hasKey then report as the primary key; the
 * column order in Properties, createTable, the bind indexes and the cursor offsets must all agree.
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
 * DAO for table {@link BestStat}.
*/
public class BestStatDao extends AbstractDao<BestStat, Long> {

    /**
     * Table name greenDAO uses when building statements; createTable and dropTable spell the same
     * name out literally, so a rename has to change all three places.
     */
    public static final String TABLENAME = "BEST_STAT";

    /**
     * Properties of entity BestStat.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column ordinal. bindValues binds at ordinal plus one, because
         * SQLite parameters start at 1, and the read methods read at offset plus ordinal. The true
         * flag marks _id as the primary key.
         */
        public final static Property ObjectId = new Property(0, Long.class, "objectId", true, "_id");
        public final static Property Butterfly = new Property(1, int.class, "butterfly", false, "BUTTERFLY");
        /**
         * Stored as an INTEGER of epoch milliseconds: bindValues writes Date.getTime() and the
         * read methods rebuild the value with new Date(long).
         */
        public final static Property CreatedAt = new Property(2, Date.class, "createdAt", false, "CREATED_AT");
        public final static Property Euid = new Property(3, String.class, "euid", false, "EUID");
        public final static Property Memberid = new Property(4, int.class, "memberid", false, "MEMBERID");
        public final static Property Moves = new Property(5, int.class, "moves", false, "MOVES");
        public final static Property Score = new Property(6, int.class, "score", false, "SCORE");
        public final static Property Level = new Property(7, int.class, "level", false, "LEVEL");
        public final static Property SyncStatus = new Property(8, int.class, "syncStatus", false, "SYNC_STATUS");
        public final static Property Foto = new Property(9, byte[].class, "foto", false, "FOTO");
    }


    public BestStatDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * DaoSession builds its DAOs with this constructor, passing the session-scoped config and
     * itself.
     */
    public BestStatDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it
        // against an existing schema does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is AUTOINCREMENT, so a row inserted with a null objectId gets a fresh id. The
        // int-backed columns are NOT NULL, while CREATED_AT, EUID and FOTO, which are backed by
        // objects, may hold NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"BEST_STAT\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: objectId
                "\"BUTTERFLY\" INTEGER NOT NULL ," + // 1: butterfly
                "\"CREATED_AT\" INTEGER," + // 2: createdAt
                "\"EUID\" TEXT," + // 3: euid
                "\"MEMBERID\" INTEGER NOT NULL ," + // 4: memberid
                "\"MOVES\" INTEGER NOT NULL ," + // 5: moves
                "\"SCORE\" INTEGER NOT NULL ," + // 6: score
                "\"LEVEL\" INTEGER NOT NULL ," + // 7: level
                "\"SYNC_STATUS\" INTEGER NOT NULL ," + // 8: syncStatus
                "\"FOTO\" BLOB);"); // 9: foto
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists true a missing table is not an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BEST_STAT\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, BestStat entity) {
        // Prepared statements are reused from row to row, so the previous entity's bindings are
        // cleared first. Any parameter skipped below because its value is null then binds as NULL
        // instead of keeping the old value.
        stmt.clearBindings();
 
        Long objectId = entity.getObjectId();
        if (objectId != null) {
            // A null objectId leaves parameter 1 unbound, so SQLite assigns the AUTOINCREMENT id
            // on insert.
            stmt.bindLong(1, objectId);
        }
        stmt.bindLong(2, entity.getButterfly());
 
        Date createdAt = entity.getCreatedAt();
        if (createdAt != null) {
            stmt.bindLong(3, createdAt.getTime());
        }
 
        String euid = entity.getEuid();
        if (euid != null) {
            stmt.bindString(4, euid);
        }
        stmt.bindLong(5, entity.getMemberid());
        stmt.bindLong(6, entity.getMoves());
        stmt.bindLong(7, entity.getScore());
        stmt.bindLong(8, entity.getLevel());
        stmt.bindLong(9, entity.getSyncStatus());
 
        byte[] foto = entity.getFoto();
        if (foto != null) {
            stmt.bindBlob(10, foto);
        }
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, BestStat entity) {
        // Same bindings as the DatabaseStatement overload, but for Android's SQLiteStatement;
        // change the two together.
        stmt.clearBindings();
 
        Long objectId = entity.getObjectId();
        if (objectId != null) {
            stmt.bindLong(1, objectId);
        }
        stmt.bindLong(2, entity.getButterfly());
 
        Date createdAt = entity.getCreatedAt();
        if (createdAt != null) {
            stmt.bindLong(3, createdAt.getTime());
        }
 
        String euid = entity.getEuid();
        if (euid != null) {
            stmt.bindString(4, euid);
        }
        stmt.bindLong(5, entity.getMemberid());
        stmt.bindLong(6, entity.getMoves());
        stmt.bindLong(7, entity.getScore());
        stmt.bindLong(8, entity.getLevel());
        stmt.bindLong(9, entity.getSyncStatus());
 
        byte[] foto = entity.getFoto();
        if (foto != null) {
            stmt.bindBlob(10, foto);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of the entity's block, hence offset+0; a NULL gives null
        // rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public BestStat readEntity(Cursor cursor, int offset) {
        // Reads columns in Properties order from offset. Nullable columns are checked with isNull
        // so that they map to null, while NOT NULL int columns are read directly with getInt.
        // Example: with offset 10, score is read from cursor column 16.
        BestStat entity = new BestStat( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // objectId
            cursor.getInt(offset + 1), // butterfly
            cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)), // createdAt
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // euid
            cursor.getInt(offset + 4), // memberid
            cursor.getInt(offset + 5), // moves
            cursor.getInt(offset + 6), // score
            cursor.getInt(offset + 7), // level
            cursor.getInt(offset + 8), // syncStatus
            cursor.isNull(offset + 9) ? null : cursor.getBlob(offset + 9) // foto
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, BestStat entity, int offset) {
        // Refills an existing instance in place, using the same column mapping as the method
        // above.
        entity.setObjectId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setButterfly(cursor.getInt(offset + 1));
        entity.setCreatedAt(cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)));
        entity.setEuid(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setMemberid(cursor.getInt(offset + 4));
        entity.setMoves(cursor.getInt(offset + 5));
        entity.setScore(cursor.getInt(offset + 6));
        entity.setLevel(cursor.getInt(offset + 7));
        entity.setSyncStatus(cursor.getInt(offset + 8));
        entity.setFoto(cursor.isNull(offset + 9) ? null : cursor.getBlob(offset + 9));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(BestStat entity, long rowId) {
        // rowId is SQLite's row id for the inserted row, which for an INTEGER PRIMARY KEY equals
        // _id; storing it lets later updates and deletes find the row.
        entity.setObjectId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(BestStat entity) {
        if(entity != null) {
            return entity.getObjectId();
        } else {
            return null;
        }
    }
    
    /** @inheritdoc */
    @Override
    public boolean hasKey(BestStat entity) {
        // Unlike getKey, this dereferences entity, so a null argument throws NullPointerException.
        return entity.getObjectId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true allows update calls for this entity type.
        return true;
    }
    
}
