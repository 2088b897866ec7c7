/*
 * Holds one member's progress record for a single level and moves it between the local database
 * and a server's key/value dictionaries. The map constructor builds a record from a server
 * dictionary. setWithDictionary merges a dictionary into an existing record, keeping the larger of
 * the local and incoming counts for butterfly, attempts, moves and score, then sets syncStatus to
 * 1. JSONToCreateObjectOnServer goes the other way, collecting each getter's value by reflection.
 * insert and fetch are static helpers over a DaoSession, and setValue and retrieveValue read or
 * write a field by its Java name.
 */
package com.quaviren.entities;

import com.quaviren.syncengine.SDSyncEngine;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;

public class LevelStat extends BaseEntity {

    private Long objectId;
    private int memberid;
    private int level;
    private Date enteredAt;
    private Date completedAt;
    private Date lastAttemptAt;
    private int attempts;
    private int moves;
    private int butterfly;
    private int score;
    private int stars;
    private Date createdAt;
    private Date updatedAt;
    private String euid;
    private int syncStatus;

    public LevelStat() {
    }

    public LevelStat(Long objectId, int memberid, int level, Date enteredAt, Date completedAt, Date lastAttemptAt, int attempts, int moves, int butterfly, int score, int stars, Date createdAt, Date updatedAt, String euid, int syncStatus) {
        this.objectId = objectId;
        this.memberid = memberid;
        this.level = level;
        this.enteredAt = enteredAt;
        this.completedAt = completedAt;
        this.lastAttemptAt = lastAttemptAt;
        this.attempts = attempts;
        this.moves = moves;
        this.butterfly = butterfly;
        this.score = score;
        this.stars = stars;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
        this.euid = euid;
        this.syncStatus = syncStatus;
    }

    /**
     * Incoming keys are capitalised (Memberid, Score and so on) except objectId, and absent keys
     * leave fields at their defaults of 0 or null. Numbers pass through String.valueOf and
     * parseInt, so 12 and "12" both give 12. A key present with a null value becomes the text
     * "null" and throws NumberFormatException.
     */
    public LevelStat(Map<String, Object> dict) {

        if (dict.containsKey("objectId")){
            // Parsing through text accepts an Integer, a Long or a numeric String alike.
            this.objectId = Long.parseLong(String.valueOf(dict.get("objectId")));
        } else {
            this.objectId = null; // newly created object
        }

        if (dict.containsKey("Memberid")){
            this.memberid =  Integer.parseInt(String.valueOf(dict.get("Memberid")));
        }

        if (dict.containsKey("Euid")){
            this.euid = String.valueOf(dict.get("Euid"));
        }

        if (dict.containsKey("Level")){
            this.level =  Integer.parseInt(String.valueOf(dict.get("Level")));
        }

        if (dict.containsKey("EnteredAt")){
            // Dates go through the sync engine's API parser; here, unlike in setWithDictionary, an
            // empty string is passed to the parser as well.
            this.enteredAt = SDSyncEngine.getInstance().dateUsingStringFromAPI(String.valueOf(dict.get("EnteredAt")));
        }

        if (dict.containsKey("CompletedAt")){
            this.completedAt = SDSyncEngine.getInstance().dateUsingStringFromAPI(String.valueOf(dict.get("CompletedAt")));
        }

        if (dict.containsKey("LastAttemptAt")){
            this.lastAttemptAt = SDSyncEngine.getInstance().dateUsingStringFromAPI(String.valueOf(dict.get("LastAttemptAt")));
        }

        if (dict.containsKey("Attempts")){
            this.attempts =  Integer.parseInt(String.valueOf(dict.get("Attempts")));
        }

        if (dict.containsKey("Moves")){
            this.moves =  Integer.parseInt(String.valueOf(dict.get("Moves")));
        }

        if (dict.containsKey("Butterfly")){
            this.butterfly =  Integer.parseInt(String.valueOf(dict.get("Butterfly")));
        }

        if (dict.containsKey("Score")){
            this.score =  Integer.parseInt(String.valueOf(dict.get("Score")));
        }

        if (dict.containsKey("Stars")){
            this.stars =  Integer.parseInt(String.valueOf(dict.get("Stars")));
        }

        if (dict.containsKey("CreatedAt")){
            this.createdAt = SDSyncEngine.getInstance().dateUsingStringFromAPI(String.valueOf(dict.get("CreatedAt")));
        }

        if (dict.containsKey("UpdatedAt")){
            this.updatedAt = SDSyncEngine.getInstance().dateUsingStringFromAPI(String.valueOf(dict.get("UpdatedAt")));
        }

    }

    /**
     * The record becomes a new entity, and daoSession.insert looks up the DAO registered for
     * LevelStat.class to write it.
     */
    public static void insert(DaoSession daoSession, Map<String, Object> record) {
        daoSession.getLevelStatDao();
        LevelStat levelStat = new LevelStat(record);
        daoSession.insert(levelStat);
    }

    public static List<LevelStat> fetch(DaoSession daoSession, WhereCondition.StringCondition where) {
        LevelStatDao dao = daoSession.getLevelStatDao();
        // where is a raw SQL fragment condition; results come back sorted by ascending objectId.
        QueryBuilder<LevelStat> qb = dao.queryBuilder().where(where).orderAsc(LevelStatDao.Properties.ObjectId);
        return qb.build().list();
    }

    @Override
    public HashMap<String, Object> JSONToCreateObjectOnServer() {
        // Every declared method whose name starts with get is called with no arguments. A non-null
        // result is stored as a string under the name with get removed and the first letter
        // lowercased. Example: getMemberid returning 7 gives "memberid" -> "7". Int getters are
        // boxed and never null, so they are always sent, and dates are sent as Date.toString text.
        HashMap<String, Object> myDictionary = new HashMap<>();

        try {
            // Uses the runtime class, so a subclass would expose its own declared getters instead
            // of these.
            Class c = Class.forName(this.getClass().getName());
            Method m[] = c.getDeclaredMethods();

            for (int i = 0; i < m.length; i++) {
                if (m[i].getName().startsWith("get")) {
                    Object value = m[i].invoke(this);
                    if (value != null) {
                        String attributeName = m[i].getName().substring(3);
                        String firstLetter = attributeName.substring(0, 1).toLowerCase();
                        attributeName = firstLetter + attributeName.substring(1);
                        myDictionary.put(attributeName, String.valueOf(value));
                    }
                }
            }
        } catch (Exception e) {
            // Any failure stops the loop, and the entries gathered so far are returned.
            e.printStackTrace();
        }
        return myDictionary;
    }

    /**
     * Merges a server dictionary into this record; keys that are missing keep their local values.
     */
    @Override
    public void setWithDictionary(Map<String, Object> dict){

        if (dict.containsKey("Memberid")){
            this.memberid =  Integer.parseInt(String.valueOf(dict.get("Memberid")));
        }

        if (dict.containsKey("Euid")){
            this.euid = String.valueOf(dict.get("Euid"));
        }

        if (dict.containsKey("Level")){
            this.level =  Integer.parseInt(String.valueOf(dict.get("Level")));
        }

// MAX BUTTERFLY
        if (dict.containsKey("Butterfly")){
            // Keeps the higher value: with local 5, an incoming 3 leaves 5 and an incoming 8
            // replaces it, so a server value never lowers the local one.
            int newbutterfly =  Integer.parseInt(String.valueOf(dict.get("Butterfly")));
            if (newbutterfly > this.butterfly)
                this.butterfly = newbutterfly;
        }

        if (dict.containsKey("CompletedAt")){
            String d = String.valueOf(dict.get("CompletedAt"));
            // An empty string leaves the local date in place instead of being handed to the
            // parser.
            if (!d.equals(""))
                this.completedAt = SDSyncEngine.getInstance().dateUsingStringFromAPI(d);
        }

        if (dict.containsKey("UpdatedAt")){
            String d = String.valueOf(dict.get("UpdatedAt"));
            if (!d.equals(""))
                this.updatedAt = SDSyncEngine.getInstance().dateUsingStringFromAPI(d);
        }

        if (dict.containsKey("EnteredAt")){
            String d = String.valueOf(dict.get("EnteredAt"));
            if (!d.equals(""))
                this.enteredAt = SDSyncEngine.getInstance().dateUsingStringFromAPI(d);
        }

        if (dict.containsKey("LastAttemptAt")){
            String d = String.valueOf(dict.get("LastAttemptAt"));
            if (!d.equals(""))
                this.lastAttemptAt = SDSyncEngine.getInstance().dateUsingStringFromAPI(d);
        }

        if (dict.containsKey("Attempts")){
            // Attempts and moves take the maximum in the same way as butterfly and score.
            int newattempts =  Integer.parseInt(String.valueOf(dict.get("Attempts")));
            if (newattempts > this.attempts)
                this.attempts = newattempts;
        }

        if (dict.containsKey("Moves")){
            int newmoves =  Integer.parseInt(String.valueOf(dict.get("Moves")));
            if (newmoves > this.moves)
                this.moves = newmoves;
        }

// MAX SCORE
        if (dict.containsKey("Score")){
            int newscore =  Integer.parseInt(String.valueOf(dict.get("Score")));
            if (newscore > this.score)
                this.score = newscore;
        }

        if (dict.containsKey("Stars")){
            // Stars are overwritten, not maximised, so an incoming lower value replaces a higher
            // local one.
            this.stars =  Integer.parseInt(String.valueOf(dict.get("Stars")));
        }

        if (dict.containsKey("CreatedAt")){
            String d = String.valueOf(dict.get("CreatedAt"));
            if (!d.equals(""))
                this.createdAt = SDSyncEngine.getInstance().dateUsingStringFromAPI(d);
        }

        // Runs after every merge, whatever keys were present.
        this.syncStatus = 1;
    }

    @Override
    public Long getObjectId() {
        return objectId;
    }

    public void setObjectId(Long objectId) {
        this.objectId = objectId;
    }

    public int getMemberid() {
        return memberid;
    }

    public void setMemberid(int memberid) {
        this.memberid = memberid;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public Date getEnteredAt() {
        return enteredAt;
    }

    public void setEnteredAt(Date enteredAt) {
        this.enteredAt = enteredAt;
    }

    public Date getCompletedAt() {
        return completedAt;
    }

    public void setCompletedAt(Date completedAt) {
        this.completedAt = completedAt;
    }

    public Date getLastAttemptAt() {
        return lastAttemptAt;
    }

    public void setLastAttemptAt(Date lastAttemptAt) {
        this.lastAttemptAt = lastAttemptAt;
    }

    public int getAttempts() {
        return attempts;
    }

    public void setAttempts(int attempts) {
        this.attempts = attempts;
    }

    public int getMoves() {
        return moves;
    }

    public void setMoves(int moves) {
        this.moves = moves;
    }

    public int getButterfly() {
        return butterfly;
    }

    public void setButterfly(int butterfly) {
        this.butterfly = butterfly;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getStars() {
        return stars;
    }

    public void setStars(int stars) {
        this.stars = stars;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String getEuid() {
        return euid;
    }

    public void setEuid(String euid) {
        this.euid = euid;
    }

    public int getSyncStatus() {
        return syncStatus;
    }

    public void setSyncStatus(int syncStatus) {
        this.syncStatus = syncStatus;
    }

    @Override
    public void setValue(String key, Object value) {

        try {
            // key is the Java field name (memberid, not Memberid), and the lookup sees only fields
            // declared in the runtime class. An Integer passed for an int field is unboxed. An
            // unknown name or a value of the wrong type is printed and ignored, leaving the field
            // unchanged.
            Field f =getClass().getDeclaredField(key);
            f.set(this, value);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public Object retrieveValue(String key) {

        Object o;
        try {
            // Primitive fields come back boxed; score, for example, comes back as an Integer.
            Field f =getClass().getDeclaredField(key);
            o = f.get(this);
        } catch (Exception e) {
            // A missing field yields null, which a caller cannot tell apart from a field whose
            // value is null.
            o = null;
            e.printStackTrace();
        }

        return o;

    }
}
