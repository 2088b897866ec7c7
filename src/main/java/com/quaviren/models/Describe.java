/*
 * Serializable pair of a Guess list and a time kept as a String.
 */
package com.quaviren.models;

import java.io.Serializable;
import java.util.ArrayList;

public class Describe implements Serializable {

    private static final long serialVersionUID = 1L;

    private ArrayList<Guess> guessList;
    private String time;

    public ArrayList<Guess> getGuessList() {
        return guessList;
    }

    /**
     * Stores the list it is given, not a copy, so later changes to that list show up here;
     * serializing a Describe also needs every Guess in it to be serializable.
     */
    public void setGuessList(ArrayList<Guess> guessList) {
        this.guessList = guessList;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
