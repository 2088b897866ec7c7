/*
 * Serializable snapshot of one match. It holds the current and previous Play and Game, a Member,
 * an int match id and last-update value, a score and elapsed time kept as text, ten byte fields
 * and two booleans. There is no logic beyond getters, setters and toString, so nothing keeps the
 * fields consistent with each other. Serializing a Match also serializes the nested Play, Game and
 * Member objects, which must be serializable themselves.
 */
package com.quaviren.models;

import com.quaviren.entities.Member;

import java.io.Serializable;

public class Match implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * The m-prefixed fields are exposed without the prefix, so mPlay is reached through getPlay
     * and setPlay.
     */
    private Play mPlay;
    private Game mGame;
    private Member mPlayer;
    /**
     * The previous Game and Play are stored apart from the current ones, and setting one pair
     * leaves the other untouched.
     */
    private Game mLastGame;
    private Play mLastPlay;
    private int lastupdate;
    private int matchid;
    /**
     * Stored as one String that this class never parses.
     */
    private String matchScore;
    /**
     * Byte fields hold -128 to 127 and their setters take a byte, so an int must be cast, e.g.
     * setTurn((byte) 1); casting 200 wraps to -56.
     */
    private byte turn;
    private byte canBuzz;
    private String elapsed;
    /**
     * A byte rather than a boolean, so any value in the byte range can be stored, and this class
     * attaches no meaning to particular values.
     */
    private byte isRead;
    private byte hasReplay;
    private byte win;
    private byte lastWin;
    private byte life;
    private byte restrictions;
    private byte stage;
    private byte nextturn;
    /**
     * The two boolean fields use is-prefixed getters, isLastcheated and isNewMessage, unlike the
     * byte fields.
     */
    private boolean lastcheated;
    private boolean newMessage;

    public Play getPlay() {
        return mPlay;
    }

    public void setPlay(Play mPlay) {
        this.mPlay = mPlay;
    }

    public Game getGame() {
        return mGame;
    }

    public void setGame(Game mGame) {
        this.mGame = mGame;
    }

    public Member getPlayer() {
        return mPlayer;
    }

    public void setPlayer(Member mPlayer) {
        this.mPlayer = mPlayer;
    }

    public Game getLastGame() {
        return mLastGame;
    }

    public void setLastGame(Game mLastGame) {
        this.mLastGame = mLastGame;
    }

    public Play getLastPlay() {
        return mLastPlay;
    }

    public void setLastPlay(Play mLastPlay) {
        this.mLastPlay = mLastPlay;
    }

    public int getLastupdate() {
        return lastupdate;
    }

    public void setLastupdate(int lastupdate) {
        this.lastupdate = lastupdate;
    }

    public int getMatchid() {
        return matchid;
    }

    public void setMatchid(int matchid) {
        this.matchid = matchid;
    }

    public String getMatchScore() {
        return matchScore;
    }

    public void setMatchScore(String matchScore) {
        this.matchScore = matchScore;
    }

    public byte getTurn() {
        return turn;
    }

    public void setTurn(byte turn) {
        this.turn = turn;
    }

    public byte getCanBuzz() {
        return canBuzz;
    }

    public void setCanBuzz(byte canBuzz) {
        this.canBuzz = canBuzz;
    }

    public String getElapsed() {
        return elapsed;
    }

    public void setElapsed(String elapsed) {
        this.elapsed = elapsed;
    }

    public byte getIsRead() {
        return isRead;
    }

    public void setIsRead(byte isRead) {
        this.isRead = isRead;
    }

    public byte getHasReplay() {
        return hasReplay;
    }

    public void setHasReplay(byte hasReplay) {
        this.hasReplay = hasReplay;
    }

    public byte getWin() {
        return win;
    }

    public void setWin(byte win) {
        this.win = win;
    }

    public byte getLastWin() {
        return lastWin;
    }

    public void setLastWin(byte lastWin) {
        this.lastWin = lastWin;
    }

    public byte getLife() {
        return life;
    }

    public void setLife(byte life) {
        this.life = life;
    }

    public byte getRestrictions() {
        return restrictions;
    }

    public void setRestrictions(byte restrictions) {
        this.restrictions = restrictions;
    }

    public byte getStage() {
        return stage;
    }

    public void setStage(byte stage) {
        this.stage = stage;
    }

    public byte getNextturn() {
        return nextturn;
    }

    public void setNextturn(byte nextturn) {
        this.nextturn = nextturn;
    }

    public boolean isLastcheated() {
        return lastcheated;
    }

    public void setLastcheated(boolean lastcheated) {
        this.lastcheated = lastcheated;
    }

    public boolean isNewMessage() {
        return newMessage;
    }

    public void setNewMessage(boolean newMessage) {
        this.newMessage = newMessage;
    }

    /**
     * Builds its text from the nested objects' own toString output, so its length and content
     * depend on Play, Game and Member.
     */
    @Override
    public String toString() {
        return "Match [mPlay=" + mPlay + ", mGame=" + mGame + ", mPlayer=" + mPlayer + ", mLastGame=" + mLastGame + ", mLastPlay="
                + mLastPlay + ", lastupdate=" + lastupdate + ", matchid=" + matchid + ", matchScore=" + matchScore + ", turn="
                + turn + ", canBuzz=" + canBuzz + ", elapsed=" + elapsed +
                ", isRead=" + isRead + ", hasReplay=" + hasReplay + ", win=" + win + ", lastWin=" + lastWin
                + ", life=" + life + ", restrictions=" + restrictions + ", stage=" + stage + ", nextturn=" + nextturn
                + ", lastcheated=" + lastcheated + ", newMessage=" + newMessage + "]";
    }
}
