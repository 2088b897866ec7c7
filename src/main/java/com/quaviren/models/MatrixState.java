/*
 * Snapshot of a board: it parses the score and butterfly count from text and keeps each nest's map
 * in order, with chip and undo counters that start at zero and are set afterwards.
 */
package com.quaviren.models;

import java.util.ArrayList;
import java.util.List;

public class MatrixState {

    List saveNests = new ArrayList();
    int m_score = 0;
    int m_butterflies = 0;
    int chipDropNum = 0;
    int undoCounter = 0;

    public MatrixState(String score, String butterflies, List<PlanetNestView> nests) {
        // Integer.parseInt throws NumberFormatException on null or non-numeric text such as "12a";
        // "12" gives 12.
        m_score = Integer.parseInt(score);
        m_butterflies = Integer.parseInt(butterflies);
        saveNestState(nests);
    }

    public void saveNestState(List<PlanetNestView> nests) {
        for (int i = 0; i < nests.size(); i++) {
            PlanetNestView nest = nests.get(i);
            // add(i, ...) inserts rather than replaces: on a fresh list it appends in order, but a
            // second call puts the new maps ahead of the earlier ones and shifts those down.
            saveNests.add(i, nest.getMap());
        }
    }

    public List getMatrix() {
        return saveNests;
    }

    public int getScore() {
        return m_score;
    }

    public int getButterflies() {
        return m_butterflies;
    }

    public int getChipCount() { return  chipDropNum; }

    public int getUndoCount() { return  undoCounter; }

    public void setChipCount(int num) { chipDropNum = num; }

    public void setUndoCount(int num) { undoCounter = num; }
}
