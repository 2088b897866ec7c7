/*
 * Holds the stored fields of one play, linking a hider id and a seeker id to a game and a match,
 * along with scores, timing, replay strings and integer status fields. It is Serializable, so
 * whole objects can be written out and read back, and toString prints every field for logging.
 */
package com.quaviren.models;

import java.io.Serializable;

public class Play  implements Serializable{
	
	/**
	 * Being fixed, the id lets streams written before a compatible field change still deserialize;
	 * fields missing from the stream get their defaults.
	 */
	private static final long serialVersionUID = 1L;
	private int playid;
	private String hiderid;
	private String seekerid;
	private int hiderBuzzed;
	private int seekerBuzzed;
	private int gameid;
	private int points;
	private int seektime;
	/**
	 * playscore, result and the replay strings stay null until set, and toString prints them as
	 * "null".
	 */
	private String playscore;
	private String result;
	private int matchid;
	private int isSeekRead;
	private int isHideRead;
	private int readReplay;
	/**
	 * The integer status fields start at 0 until a setter assigns them.
	 */
	private int isCalled;
	private int isClosed;
	private String playedurl;
	private int redescribe;
	private String replayOptions;
	private String replay5050;
	private String replayCommands;
	/**
	 * Unlike the other String fields, guess starts as "", so getGuess returns a non-null value
	 * unless null is set explicitly.
	 */
	private String guess = "";
	private int dishonest;


	public int getPlayid() {
		return playid;
	}
	public void setPlayid(int playid) {
		this.playid = playid;
	}
	public String getHiderid() {
		return hiderid;
	}
	public void setHiderid(String hiderid) {
		this.hiderid = hiderid;
	}
	public String getSeekerid() {
		return seekerid;
	}
	public void setSeekerid(String seekerid) {
		this.seekerid = seekerid;
	}
	public int getHiderBuzzed() {
		return hiderBuzzed;
	}
	public void setHiderBuzzed(int hiderBuzzed) {
		this.hiderBuzzed = hiderBuzzed;
	}
	public int getSeekerBuzzed() {
		return seekerBuzzed;
	}
	public void setSeekerBuzzed(int seekerBuzzed) {
		this.seekerBuzzed = seekerBuzzed;
	}
	public int getGameid() {
		return gameid;
	}
	public void setGameid(int gameid) {
		this.gameid = gameid;
	}
	public int getPoints() {
		return points;
	}
	public void setPoints(int points) {
		this.points = points;
	}
	public int getSeektime() {
		return seektime;
	}
	public void setSeektime(int seektime) {
		this.seektime = seektime;
	}
	public String getPlayscore() {
		return playscore;
	}
	public void setPlayscore(String playscore) {
		this.playscore = playscore;
	}
	public String getResult() {
		return result;
	}
	public void setResult(String result) {
		this.result = result;
	}
	public int getMatchid() {
		return matchid;
	}
	public void setMatchid(int matchid) {
		this.matchid = matchid;
	}
	public int getIsSeekRead() {
		return isSeekRead;
	}
	public void setIsSeekRead(int isSeekRead) {
		this.isSeekRead = isSeekRead;
	}
	public int getIsHideRead() {
		return isHideRead;
	}
	public void setIsHideRead(int isHideRead) {
		this.isHideRead = isHideRead;
	}
	public int getReadReplay() {
		return readReplay;
	}
	public void setReadReplay(int readReplay) {
		this.readReplay = readReplay;
	}
	public int getIsCalled() {
		return isCalled;
	}
	public void setIsCalled(int isCalled) {
		this.isCalled = isCalled;
	}
	public int getIsClosed() {
		return isClosed;
	}
	public void setIsClosed(int isClosed) {
		this.isClosed = isClosed;
	}
	public String getPlayedurl() {
		return playedurl;
	}
	public void setPlayedurl(String playedurl) {
		this.playedurl = playedurl;
	}
	public int getRedescribe() {
		return redescribe;
	}
	public void setRedescribe(int redescribe) {
		this.redescribe = redescribe;
	}
	public String getReplayOptions() {
		return replayOptions;
	}
	public void setReplayOptions(String replayOptions) {
		this.replayOptions = replayOptions;
	}
	public String getReplay5050() {
		return replay5050;
	}
	public void setReplay5050(String replay5050) {
		this.replay5050 = replay5050;
	}
	public String getReplayCommands() {
		return replayCommands;
	}
	public void setReplayCommands(String replayCommands) {
		this.replayCommands = replayCommands;
	}
	
	public String getGuess() {
		return guess;
	}
	public void setGuess(String guess) {
		this.guess = guess;
	}
	public int getDishonest() {
		return dishonest;
	}
	public void setDishonest(int dishonest) {
		this.dishonest = dishonest;
	}
	@Override
	public String toString() {
		// Lists every field in declaration order, which makes it easy to compare two plays in a
		// log.
		return "Play [playid=" + playid + ", hiderid=" + hiderid
				+ ", seekerid=" + seekerid + ", hiderBuzzed=" + hiderBuzzed
				+ ", seekerBuzzed=" + seekerBuzzed + ", gameid=" + gameid
				+ ", points=" + points + ", seektime=" + seektime
				+ ", playscore=" + playscore + ", result=" + result
				+ ", matchid=" + matchid + ", isSeekRead=" + isSeekRead
				+ ", isHideRead=" + isHideRead + ", readReplay=" + readReplay
				+ ", isCalled=" + isCalled + ", isClosed=" + isClosed
				+ ", playedurl=" + playedurl + ", redescribe=" + redescribe
				+ ", replayOptions=" + replayOptions + ", replay5050="
				+ replay5050 + ", replayCommands=" + replayCommands + ", guess="
				+ guess + ", dishonest=" + dishonest + "]";
	}
	
	
	
	
}
