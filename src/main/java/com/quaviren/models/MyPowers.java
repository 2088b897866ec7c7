/*
 * Counts of powers, kept in a map from power name to count. Each constructor seeds "hints" and
 * "undos" at 0 before adding entries, and nothing removes keys, so those two are always present.
 */
package com.quaviren.models;

import com.quaviren.entities.PowerStat;

import java.util.HashMap;
import java.util.List;

public class MyPowers {

    private String memberid;
    private HashMap<String, Integer> powerBalance;

    public MyPowers() {
        powerBalance = new HashMap<String, Integer>();
        powerBalance.put("hints", 0);
        powerBalance.put("undos", 0);
    }

    public MyPowers(List<PowerStat> powerStats) {
        powerBalance = new HashMap<String, Integer>();
        powerBalance.put("hints", 0);
        powerBalance.put("undos", 0);
        int totalbalance;
        int count;
        for (PowerStat power : powerStats) {
            count=0;
            totalbalance = power.getPurchasebalance();
            //negative balances count as zero
            if (totalbalance > 0) {
                count = totalbalance;
            }
            // Each PowerStat overwrites its power's entry, so with two stats for the same power
            // the later one wins; balances of 0 and -3 both store 0.
            powerBalance.put(power.getPower(), count);
        }
    }

    public MyPowers(HashMap<String, Integer> powers) {
        powerBalance = new HashMap<String, Integer>();
        powerBalance.put("hints", 0);
        powerBalance.put("undos", 0);
        for (String power : powers.keySet()) {
            int count;
            // Only positive counts are copied: a key with 0 or less keeps the seeded 0 for hints
            // and undos and is left out otherwise.
            if (powers.get(power) > 0) {
                count = powers.get(power);
                powerBalance.put(power, count);
            }
        }
    }

    public void setPBalance(String power, int balance) {
        powerBalance.put(power, balance);
    }

    public int getPBalance(String power) {
        // Unboxing the result throws NullPointerException for a power with no entry, such as one
        // skipped by the map constructor.
        return powerBalance.get(power);
    }
}
