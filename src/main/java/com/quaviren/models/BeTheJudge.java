/*
 * Serializable holder that pairs a Play and a Game with an int count, with plain getters, setters
 * and a toString.
 */
package com.quaviren.models;

import java.io.Serializable;

public class BeTheJudge implements Serializable {
    /**
     * A fixed serialVersionUID lets Java serialization keep reading stored instances after class
     * changes it treats as compatible.
     */
    private static final long serialVersionUID = 1L;
    private int count;
    private Play play;
    private Game game;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public Play getPlay() {
        return play;
    }

    public void setPlay(Play play) {
        this.play = play;
    }

    public Game getGame() {
        return game;
    }

    public void setGame(Game game) {
        this.game = game;
    }

    @Override
    public String toString() {
        return "BeTheJudge [count=" + count + ", play=" + play + ", game=" + game + ", gameRestrictionList=" + "]";
    }

}
