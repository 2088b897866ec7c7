/*
 * Maps PowerStat objects to rows of the POWER_STAT table. Properties gives each of the seven
 * fields its column index and name, createTable and dropTable manage the table, bindValues writes
 * an entity into an insert or update statement, and readEntity builds or refills an entity from a
 * cursor. Every method here depends on the same column order, 0 to 6, which PowerStat's full
 * constructor shares. The nullable _id key is assigned by SQLite on insert and copied back into
 * the entity by updateKeyAfterInsert.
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
 * DAO for table "POWER_STAT".
*/
public class PowerStatDao extends AbstractDao<PowerStat, Long> {

    public static final String TABLENAME = "POWER_STAT";

    /**
     * Properties of entity PowerStat.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property ObjectId = new Property(0, Long.class, "objectId", true, "_id");
        /**
         * Power is a nullable TEXT column, so a row can exist without a power name; the four int
         * fields below are NOT NULL.
         */
        public final static Property Power = new Property(1, String.class, "power", false, "POWER");
        public final static Property Purchasebalance = new Property(2, int.class, "purchasebalance", false, "PURCHASEBALANCE");
        public final static Property Helpbalance = new Property(3, int.class, "helpbalance", false, "HELPBALANCE");
        public final static Property Memberid = new Property(4, int.class, "memberid", false, "MEMBERID");
        public final static Property SyncStatus = new Property(5, int.class, "syncStatus", false, "SYNC_STATUS");
        public final static Property Euid = new Property(6, String.class, "euid", false, "EUID");
    }


    public PowerStatDao(DaoConfig config) {
        super(config);
    }
    
    public PowerStatDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // ifNotExists true makes the statement do nothing on a database that already has the
        // table.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"POWER_STAT\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: objectId
                "\"POWER\" TEXT," + // 1: power
                "\"PURCHASEBALANCE\" INTEGER NOT NULL ," + // 2: purchasebalance
                "\"HELPBALANCE\" INTEGER NOT NULL ," + // 3: helpbalance
                "\"MEMBERID\" INTEGER NOT NULL ," + // 4: memberid
                "\"SYNC_STATUS\" INTEGER NOT NULL ," + // 5: syncStatus
                "\"EUID\" TEXT);"); // 6: euid
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"POWER_STAT\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, PowerStat entity) {
        // Clears any bindings left from an earlier use of the statement, so a null power or euid
        // is stored as NULL instead of the earlier entity's value.
        stmt.clearBindings();
 
        Long objectId = entity.getObjectId();
        if (objectId != null) {
            stmt.bindLong(1, objectId);
        }
 
        String power = entity.getPower();
        if (power != null) {
            stmt.bindString(2, power);
        }
        // Positions are the Properties index plus one: Purchasebalance, at index 2, binds at
        // position 3.
        stmt.bindLong(3, entity.getPurchasebalance());
        stmt.bindLong(4, entity.getHelpbalance());
        stmt.bindLong(5, entity.getMemberid());
        stmt.bindLong(6, entity.getSyncStatus());
 
        String euid = entity.getEuid();
        if (euid != null) {
            stmt.bindString(7, euid);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, PowerStat entity) {
        // Same sequence as the DatabaseStatement version, for the plain Android statement type;
        // both must change together.
        stmt.clearBindings();
 
        Long objectId = entity.getObjectId();
        if (objectId != null) {
            stmt.bindLong(1, objectId);
        }
 
        String power = entity.getPower();
        if (power != null) {
            stmt.bindString(2, power);
        }
        stmt.bindLong(3, entity.getPurchasebalance());
        stmt.bindLong(4, entity.getHelpbalance());
        stmt.bindLong(5, entity.getMemberid());
        stmt.bindLong(6, entity.getSyncStatus());
 
        String euid = entity.getEuid();
        if (euid != null) {
            stmt.bindString(7, euid);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset shifts every column index: with offset 3, the key is read from cursor column 3
        // and euid from column 9.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public PowerStat readEntity(Cursor cursor, int offset) {
        // Only the nullable columns, _id, POWER and EUID, are checked with isNull; the balances,
        // the member id and the sync status are read as ints directly.
        PowerStat entity = new PowerStat( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // objectId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // power
            cursor.getInt(offset + 2), // purchasebalance
            cursor.getInt(offset + 3), // helpbalance
            cursor.getInt(offset + 4), // memberid
            cursor.getInt(offset + 5), // syncStatus
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6) // euid
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, PowerStat entity, int offset) {
        // Overwrites every field of an existing object, key included, from the row.
        entity.setObjectId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPower(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPurchasebalance(cursor.getInt(offset + 2));
        entity.setHelpbalance(cursor.getInt(offset + 3));
        entity.setMemberid(cursor.getInt(offset + 4));
        entity.setSyncStatus(cursor.getInt(offset + 5));
        entity.setEuid(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(PowerStat entity, long rowId) {
        // The row id SQLite returns equals _id because _id is an INTEGER PRIMARY KEY; storing it
        // lets later updates and deletes find the row.
        entity.setObjectId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(PowerStat entity) {
        // A null entity returns a null key rather than failing.
        if(entity != null) {
            return entity.getObjectId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(PowerStat entity) {
        // Stays false until an id is set, as for a new PowerStat().
        return entity.getObjectId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true permits rows to be updated through this DAO.
        return true;
    }
    
}
