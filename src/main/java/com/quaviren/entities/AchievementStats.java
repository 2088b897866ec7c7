/*
 * Plain data object for one row of achievement progress: ten boolean achievement flags plus
 * creation and update times, a sync status, a member id and an euid. AchievementStatsDao builds it
 * through the full constructor when reading a row and reads it through the getters when writing
 * one. The constructor's argument order and the getter and setter names are therefore tied to that
 * DAO.
 */
package com.quaviren.entities;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Entity mapped to table "ACHIEVEMENT_STATS".
 */
public class AchievementStats extends BaseEntity{
    /**
     * Row key. It stays null until the entity is inserted, and then the DAO writes the generated
     * row id into it.
     */
    private Long objectId;
    /**
     * The achievement flags are package-private, not private. Each is stored as a NOT NULL 0/1
     * integer column, so a fresh entity saves all of them as 0.
     */
    boolean mConnectedAchivement;
    boolean mFriendAchivement;
    boolean mFiverAchievement;
    boolean m360DegreeAchievement;
    boolean mMatchTAchievement;
    boolean mOddMasterAchievement;
    boolean mJustMissedAchievement;
    boolean m10KAchievement;
    boolean m8FliesAchievement;
    boolean mFullJarAchievement;
    /**
     * Both dates may be null, and the DAO then leaves their columns NULL; otherwise it stores
     * epoch milliseconds.
     */
    private Date updatedAt;
    private Date createdAt;
    /**
     * These are primitive ints, so they default to 0 under the no-arg constructor and are always
     * written, never as NULL.
     */
    private int syncStatus;
    private int memberid;
    private String euid;

    /**
     * Parameter order mirrors the DAO's column order 0 to 15, and readEntity passes values by
     * position. Reordering or inserting a parameter would silently shift columns into the wrong
     * fields.
     */
    public AchievementStats(Long objectId, boolean mConnectedAchivement, boolean mFriendAchivement, boolean mFiverAchievement, boolean m360DegreeAchievement, boolean mMatchTAchievement, boolean mOddMasterAchievement, boolean mJustMissedAchievement, boolean m10KAchievement, boolean m8FliesAchievement, boolean mFullJarAchievement, Date updatedAt, Date createdAt, int syncStatus, int memberid, String euid) {
        this.objectId = objectId;
        this.mConnectedAchivement = mConnectedAchivement;
        this.mFriendAchivement = mFriendAchivement;
        this.mFiverAchievement = mFiverAchievement;
        this.m360DegreeAchievement = m360DegreeAchievement;
        this.mMatchTAchievement = mMatchTAchievement;
        this.mOddMasterAchievement = mOddMasterAchievement;
        this.mJustMissedAchievement = mJustMissedAchievement;
        this.m10KAchievement = m10KAchievement;
        this.m8FliesAchievement = m8FliesAchievement;
        this.mFullJarAchievement = mFullJarAchievement;
        this.updatedAt = updatedAt;
        this.createdAt = createdAt;
        this.syncStatus = syncStatus;
        this.memberid = memberid;
        this.euid = euid;
    }

    /**
     * Leaves objectId, both dates and euid null, every flag false and both ints 0, which is what
     * an insert stores if nothing else is set.
     */
    public AchievementStats() {
    }

    @Override
    public void setValue(String key, Object value) {

    }

    @Override
    public Object retrieveValue(String key) {
        return null;
    }

    /**
     * A null result is how the DAO's hasKey tells an entity that has not been inserted from a
     * stored one.
     */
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

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public int getSyncStatus() {
        return syncStatus;
    }

    public void setSyncStatus(int syncStatus) {
        this.syncStatus = syncStatus;
    }

    public int getMemberid() {
        return memberid;
    }

    public void setMemberid(int memberid) {
        this.memberid = memberid;
    }

    public String getEuid() {
        return euid;
    }

    public void setEuid(String euid) {
        this.euid = euid;
    }

    /**
     * AchievementStatsDao calls these getter and setter names exactly, including the M prefix and
     * the Achivement spelling. Renaming one means changing the DAO's bind and read code with it.
     */
    public boolean getMConnectedAchivement() {
        return mConnectedAchivement;
    }

    public void setMConnectedAchivement(boolean mConnectedAchivement) {
        this.mConnectedAchivement = mConnectedAchivement;
    }

    public boolean getMFriendAchivement() {
        return mFriendAchivement;
    }

    public void setMFriendAchivement(boolean mFriendAchivement) {
        this.mFriendAchivement = mFriendAchivement;
    }

    public boolean getMFiverAchievement() {
        return mFiverAchievement;
    }

    public void setMFiverAchievement(boolean mFiverAchievement) {
        this.mFiverAchievement = mFiverAchievement;
    }

    public boolean getM360DegreeAchievement() {
        return m360DegreeAchievement;
    }

    public void setM360DegreeAchievement(boolean m360DegreeAchievement) {
        this.m360DegreeAchievement = m360DegreeAchievement;
    }

    public boolean getMMatchTAchievement() {
        return mMatchTAchievement;
    }

    public void setMMatchTAchievement(boolean mMatchTAchievement) {
        this.mMatchTAchievement = mMatchTAchievement;
    }

    public boolean getMOddMasterAchievement() {
        return mOddMasterAchievement;
    }

    public void setMOddMasterAchievement(boolean mOddMasterAchievement) {
        this.mOddMasterAchievement = mOddMasterAchievement;
    }

    public boolean getMJustMissedAchievement() {
        return mJustMissedAchievement;
    }

    public void setMJustMissedAchievement(boolean mJustMissedAchievement) {
        this.mJustMissedAchievement = mJustMissedAchievement;
    }

    public boolean getM10KAchievement() {
        return m10KAchievement;
    }

    public void setM10KAchievement(boolean m10KAchievement) {
        this.m10KAchievement = m10KAchievement;
    }

    public boolean getM8FliesAchievement() {
        return m8FliesAchievement;
    }

    public void setM8FliesAchievement(boolean m8FliesAchievement) {
        this.m8FliesAchievement = m8FliesAchievement;
    }

    public boolean getMFullJarAchievement() {
        return mFullJarAchievement;
    }

    public void setMFullJarAchievement(boolean mFullJarAchievement) {
        this.mFullJarAchievement = mFullJarAchievement;
    }

}
