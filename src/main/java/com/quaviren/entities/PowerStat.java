/*
 * Holds one row of the POWER_STAT table as a plain object. PowerStatDao fills it through the full
 * constructor or the setters and reads it back through the getters when binding. purchasebalance
 * and helpbalance are two separate counts kept side by side for the same power name.
 */
package com.quaviren.entities;

import java.util.HashMap;
import java.util.Map;

/**
 * Balance of one power (hints, undos, ...) for a member; memberid 0 marks an anonymous row.
 */
public class PowerStat extends BaseEntity {

    private Long objectId;
    private String power;
    private int purchasebalance;
    private int helpbalance;
    private int memberid;
    private int syncStatus;
    private String euid;

    /**
     * Leaves objectId null, so the DAO treats the object as new and SQLite assigns the id on
     * insert; the int fields start at 0.
     */
    public PowerStat() {
    }

    /**
     * The argument order matches the column order PowerStatDao reads, index 0 to 6, so a new field
     * must go at the same position in both.
     */
    public PowerStat(Long objectId, String power, int purchasebalance, int helpbalance, int memberid, int syncStatus, String euid) {
        this.objectId = objectId;
        this.power = power;
        this.purchasebalance = purchasebalance;
        this.helpbalance = helpbalance;
        this.memberid = memberid;
        this.syncStatus = syncStatus;
        this.euid = euid;
    }

    @Override
    public void setValue(String key, Object value) {

    }

    @Override
    public Object retrieveValue(String key) {
        return null;
    }

    @Override
    public Long getObjectId() {
        return objectId;
    }

    @Override
    public void setWithDictionary(Map<String, Object> map) {

    }

    @Override
    public HashMap<String, Object> JSONToCreateObjectOnServer() {
        return null;
    }

    /**
     * The DAO also calls this after an insert to store the new row id.
     */
    public void setObjectId(Long objectId) {
        this.objectId = objectId;
    }

    public String getPower() {
        return power;
    }

    public void setPower(String power) {
        this.power = power;
    }

    public int getPurchasebalance() {
        return purchasebalance;
    }

    public void setPurchasebalance(int purchasebalance) {
        this.purchasebalance = purchasebalance;
    }

    public int getHelpbalance() {
        return helpbalance;
    }

    public void setHelpbalance(int helpbalance) {
        this.helpbalance = helpbalance;
    }

    public int getMemberid() {
        return memberid;
    }

    public void setMemberid(int memberid) {
        this.memberid = memberid;
    }

    public int getSyncStatus() {
        return syncStatus;
    }

    public void setSyncStatus(int syncStatus) {
        this.syncStatus = syncStatus;
    }

    public String getEuid() {
        return euid;
    }

    public void setEuid(String euid) {
        this.euid = euid;
    }

}
