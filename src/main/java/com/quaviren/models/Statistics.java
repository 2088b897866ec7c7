/*
 * Holds a player's overall numbers plus two Player records, one for the hider role and one for the
 * seeker role, and turns their win and loss counts into totals and percentages. Both records must
 * be set before any derived getter is called, or it throws NullPointerException.
 */
package com.quaviren.models;

import java.io.Serializable;

public class Statistics  implements Serializable{
	
	private static final long serialVersionUID = 1L;
	private int best;
	private int hides;
	private int opponents;
	private Player hider;
	private Player seeker;
	

	public int getBest() {
		return best;
	}
	public void setBest(int best) {
		this.best = best;
	}
	public int getHides() {
		return hides;
	}
	public void setHides(int hides) {
		this.hides = hides;
	}
	public int getOpponents() {
		return opponents;
	}
	public void setOpponents(int opponents) {
		this.opponents = opponents;
	}
	public Player getHider() {
		return hider;
	}
	public void setHider(Player hider) {
		this.hider = hider;
	}
	public Player getSeeker() {
		return seeker;
	}
	public void setSeeker(Player seeker) {
		this.seeker = seeker;
	}

	/**
	 * Sums both roles; each role's total counts only won plus lost.
	 */
	public int getTotalGamePlayed(){
		int total = hider.getTotalGamesPlayed() + seeker.getTotalGamesPlayed();
		return total;
	}
	
	public int getTotalWins(){
		int total = hider.getWon() + seeker.getWon();
		return total;
	}
	
	/**
	 * Gives a percentage; for example, 3 wins and 1 loss give 300 / 4 = 75.0. The division is done
	 * in double, so zero games give NaN instead of throwing.
	 */
	public double getDescribingRatio(){
		double ratio = (double) (hider.getWon() * 100)/hider.getTotalGamesPlayed();
		return ratio;
	}
	
	public double getGuessingRatio(){
		double ratio = (double) (seeker.getWon() * 100)/seeker.getTotalGamesPlayed();
		return ratio;
	}
	
	/**
	 * Pools both roles. For example, hider 3–1 and seeker 1–3 give 4 wins out of 8, which is 50.0.
	 */
	public double getOverallRatio(){
		double ratio = (double) (getTotalWins() * 100)/getTotalGamePlayed();
		return ratio;
	}
	
	
	@Override
	public String toString() {
		return "Statistics [best=" + best + ", hides=" + hides
				+ ", opponents=" + opponents + ", hider=" + hider + ", seeker="
				+ seeker + "]";
	}
	/**
	 * As an inner class, each Player needs an enclosing Statistics instance (stats.new Player()).
	 */
	public class Player {
		
		private int playing;
		private int won;
		private int lost;
		public int getPlaying() {
			return playing;
		}
		public void setPlaying(int playing) {
			this.playing = playing;
		}
		public int getWon() {
			return won;
		}
		public void setWon(int won) {
			this.won = won;
		}
		public int getLost() {
			return lost;
		}
		public void setLost(int lost) {
			this.lost = lost;
		}
		/**
		 * playing is not included here; only finished games (won plus lost) count.
		 */
		public int getTotalGamesPlayed(){
			int total = won+lost;
			return total;
		}
		
	}
	
}
