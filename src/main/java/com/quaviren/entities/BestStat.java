/*
 * Plain data object for one best-result record: butterfly, moves, score and level values, plus a
 * creation time, member id, euid, sync status and an image byte array. Values are set through the
 * full constructor or the setters and read through the getters.
 */
package com.quaviren.entities;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class BestStat extends BaseEntity{
    /**
     * Null until a row id is assigned; getObjectId, which BaseEntity requires, returns it
     * unchanged.
     */
    private Long objectId;
    private int butterfly;
    private Date createdAt;
    private String euid;
    private int memberid;
    private int moves;
    private int score;
    private int level;
    private int syncStatus;
    /**
     * The byte array is held by reference: the constructor, setFoto and getFoto neither copy it
     * nor check it for null. Any change a caller makes to the array therefore shows up in this
     * object.
     */
    private byte[] foto;

    /**
     * Arguments are assigned by position, so swapping two adjacent int parameters such as moves
     * and score still compiles but stores the values in the wrong fields.
     */
    public BestStat(Long objectId, int butterfly, Date createdAt, String euid, int memberid, int moves, int score, int level, int syncStatus, byte[] foto) {
        this.objectId = objectId;
        this.butterfly = butterfly;
        this.createdAt = createdAt;
        this.euid = euid;
        this.memberid = memberid;
        this.moves = moves;
        this.score = score;
        this.level = level;
        this.syncStatus = syncStatus;
        this.foto = foto;
    }

    /**
     * Leaves objectId, createdAt, euid and foto null and every int 0.
     */
    public BestStat() {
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

    public void setObjectId(Long objectId) {
        this.objectId = objectId;
    }

    public int getButterfly() {
        return butterfly;
    }

    public void setButterfly(int butterfly) {
        this.butterfly = butterfly;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public String getEuid() {
        return euid;
    }

    public void setEuid(String euid) {
        this.euid = euid;
    }

    public int getMemberid() {
        return memberid;
    }

    public void setMemberid(int memberid) {
        this.memberid = memberid;
    }

    public int getMoves() {
        return moves;
    }

    public void setMoves(int moves) {
        this.moves = moves;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getSyncStatus() {
        return syncStatus;
    }

    public void setSyncStatus(int syncStatus) {
        this.syncStatus = syncStatus;
    }

    public byte[] getFoto() {
        return foto;
    }

    public void setFoto(byte[] foto) {
        this.foto = foto;
    }

}
