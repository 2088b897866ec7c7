/*
 * Serializable bean for a member's achievement record: member, achievement and refer ids, a word
 * and created and updated times, all as Strings, plus a byte ack.
 */
package com.quaviren.models;

import java.io.Serializable;

public class MemberAchievements implements Serializable {
    private static final long serialVersionUID = 1L;
    private String memberID;
    private String achievementID;
    /**
     * A byte that stays 0 until setAck is called; this class gives its values no meaning.
     */
    private byte ack;
    private String referID;
    private String word;

    /**
     * Times are stored as text and never parsed here, so their format is whatever the setter
     * receives.
     */
    private String createdAt;
    private String updatedAt;

    /**
     * The explicit no-arg constructor leaves every String null and ack at 0.
     */
    public MemberAchievements() {
    }

    public String getMemberID() {
        return memberID;
    }

    public void setMemberID(String memberID) {
        this.memberID = memberID;
    }

    public String getAchievementID() {
        return achievementID;
    }

    public void setAchievementID(String achievementID) {
        this.achievementID = achievementID;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public byte getAck() {
        return ack;
    }

    public void setAck(byte ack) {
        this.ack = ack;
    }

    public String getReferID() {
        return referID;
    }

    public void setReferID(String referID) {
        this.referID = referID;
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    /**
     * Prints createdAt and updatedAt before ack, referID and word, which is not the order the
     * fields are declared in.
     */
    @Override
    public String toString() {
        return "MemberAchievements [memberID=" + memberID + ", achievementID=" + achievementID + ", createdAt=" + createdAt +
                ", updatedAt=" + updatedAt + ", ack=" + ack + ", referID=" + referID + ", word=" + word + "]";
    }
}
