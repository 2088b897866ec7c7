/*
 * Holds one member's profile and progress fields and converts them between server key-value maps,
 * the local greenDAO table and a string map sent back to the server. Server records are turned
 * into entities by the Map constructor and merged into existing ones by setWithDictionary, which
 * read different keys for the photo and member id. The static insert and fetch helpers go through
 * a DaoSession, while JSONToCreateObjectOnServer, setValue and retrieveValue work by reflection on
 * this class's own getters and field names.
 */
package com.quaviren.entities;

import com.quaviren.MyApplication;
import com.quaviren.syncengine.SDSyncEngine;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;

public class MemberStats extends BaseEntity {

    /**
     * Local table key; it stays null until an insert assigns one, unless a server "Id" was
     * supplied.
     */
    private Long objectId;
    private String firstname;
    private String lastname;
    private String picurl;
    private int level;
    private int episode;
    /**
     * Forced to 1 for entities built from a server map; setWithDictionary leaves it unchanged.
     */
    private int syncStatus;
    private int memberid;
    private String euid;
    private int life;
    /**
     * Stored as bytes and parsed with Byte.parseByte, so server values must fit the range -128 to
     * 127.
     */
    private byte isneo;
    private byte adfree;
    private Date updatedAt;
    private Date createdAt;
    /**
     * Neither map-based path sets this, so it stays 0 unless the full constructor or the setter
     * supplies it.
     */
    private int currentplay;

    /**
     * Full constructor taking every field in declaration order.
     */
    public MemberStats(Long objectId, String firstname, String lastname, String picurl, int level, int episode, int syncStatus, int memberid, String euid, int life, byte isneo, byte adfree, Date updatedAt, Date createdAt, int currentplay) {
        this.objectId = objectId;
        this.firstname = firstname;
        this.lastname = lastname;
        this.picurl = picurl;
        this.level = level;
        this.episode = episode;
        this.syncStatus = syncStatus;
        this.memberid = memberid;
        this.euid = euid;
        this.life = life;
        this.isneo = isneo;
        this.adfree = adfree;
        this.updatedAt = updatedAt;
        this.createdAt = createdAt;
        this.currentplay = currentplay;
    }

    public MemberStats() {
    }

    public void updateFromDict(HashMap<String, Object> dict) {
        DaoSession daoSession = MyApplication.getInstance().getDaoSession();

        MemberStatsDao dao = daoSession.getMemberStatsDao();
        dao.getProperties();
    }

    /**
     * Only keys present in the map overwrite the defaults; numbers go through String.valueOf
     * before parsing, so both 7 and "7" for "Level" give level 7, while a non-numeric string
     * throws NumberFormatException out of the constructor.
     */
    public MemberStats(Map<String, Object> dict) {

        // "Id" feeds both objectId and memberid, so an Id of 42 gives objectId 42L and memberid
        // 42; with no Id the key stays null and an insert generates one.
        if (dict.containsKey("Id")) {
            this.objectId = Long.parseLong(String.valueOf(dict.get("Id")));
        } else {
            this.objectId = null;
        }

        if (dict.containsKey("Firstname")) {
            this.firstname = (String) dict.get("Firstname");
        }

        if (dict.containsKey("Lastname")) {
            this.lastname = (String) dict.get("Lastname");
        }

        if (dict.containsKey("Picurl")) {
            this.picurl = (String) dict.get("Picurl");
        }

        if (dict.containsKey("Level")) {
            this.level = Integer.parseInt(String.valueOf(dict.get("Level")));
        }

        if (dict.containsKey("Id")) {
            // Parsed as an int while objectId is parsed as a long, so an Id outside the int range
            // throws here even though the line above accepted it.
            this.memberid = Integer.parseInt(String.valueOf(dict.get("Id")));
        }

        if (dict.containsKey("Episode")) {
            this.episode = Integer.parseInt(String.valueOf(dict.get("Episode")));
        }

        if (dict.containsKey("Euid")) {
            this.euid = String.valueOf(dict.get("Euid"));
        }

        // Checked after "Euid", so when both keys are present "Millionsuid" wins.
        if (dict.containsKey("Millionsuid")) {
            this.euid = String.valueOf(dict.get("Millionsuid"));
        }

        if (dict.containsKey("Life")) {
            this.life = Integer.parseInt(String.valueOf(dict.get("Life")));
        }

        if (dict.containsKey("Isneo")) {
            this.isneo = Byte.parseByte(String.valueOf(dict.get("Isneo")));
        }

        if (dict.containsKey("Adfree")) {
            this.adfree = Byte.parseByte(String.valueOf(dict.get("Adfree")));
        }

        if (dict.containsKey("CreatedAt")) {
            // Date strings are converted by the sync engine's parser rather than here.
            this.createdAt = SDSyncEngine.getInstance().dateUsingStringFromAPI(String.valueOf(dict.get("CreatedAt")));
        }

        if (dict.containsKey("UpdatedAt")) {
            this.updatedAt = SDSyncEngine.getInstance().dateUsingStringFromAPI(String.valueOf(dict.get("UpdatedAt")));
        }

        // Set unconditionally, whatever the map contains.
        this.syncStatus = 1;

    }

    // Insert Method
    public static void insert(DaoSession daoSession, Map<String, Object> record) {

        daoSession.getMemberStatsDao();
        MemberStats memStat = new MemberStats(record);
        // The session routes the insert to the DAO registered for MemberStats, and the table
        // assigns objectId when it is null.
        daoSession.insert(memStat);
    }

    //Fetch Methods
    public static List<MemberStats> fetch(DaoSession daoSession, WhereCondition.StringCondition where) {
        // Applies the given raw SQL condition and returns every matching row sorted by ascending
        // objectId.
        MemberStatsDao dao = daoSession.getMemberStatsDao();
        QueryBuilder<MemberStats> query = dao.queryBuilder()
                .where(where)
                .orderAsc(MemberStatsDao.Properties.ObjectId);
        return query.build().list();
    }

    @Override
    public HashMap<String, Object> JSONToCreateObjectOnServer() {

        // Builds the map from every declared method whose name starts with "get", skipping null
        // results; getFirstname becomes key "firstname" with the value as a string, and primitive
        // getters always contribute, such as "0" for an unset level.
        HashMap<String, Object> myDictionary = new HashMap<>();
        try {
            Class<?> c = Class.forName(this.getClass().getName());
            // getDeclaredMethods sees only methods declared in this class, so getters inherited
            // from BaseEntity are not included.
            Method[] m = c.getDeclaredMethods();
            for (int i = 0; i < m.length; i++) {
                if (m[i].getName().startsWith("get")) {
                    Object value = m[i].invoke(this);
                    if (value != null) {

                        String attributeName = m[i].getName().substring(3);

                        String firstLetter = attributeName
                                .substring(0, 1).toLowerCase();

                        // To get the rest of the string from original string
                        attributeName = firstLetter + attributeName.substring(1);
                        myDictionary.put(attributeName, String.valueOf(value));
                    }
                }
            }
        } catch (Exception e) {
            // Any reflection failure is printed and whatever entries were already collected are
            // still returned.
            e.printStackTrace();
        }

        return myDictionary;
    }

    @Override
    public void setWithDictionary(Map<String, Object> dict) {

        if (dict.containsKey("Firstname")) {
            this.firstname = (String) dict.get("Firstname");
        }

        if (dict.containsKey("Lastname")) {
            this.lastname = (String) dict.get("Lastname");
        }

        if (dict.containsKey("MemberPhoto")) {
            this.picurl = (String) dict.get("MemberPhoto");
        }

        if (dict.containsKey("Level")) {
            this.level = Integer.parseInt(String.valueOf(dict.get("Level")));
        }

        if (dict.containsKey("Memberid")) {
            this.memberid = Integer.parseInt(String.valueOf(dict.get("Memberid")));
        }

        if (dict.containsKey("Episode")) {
            this.episode = Integer.parseInt(String.valueOf(dict.get("Episode")));
        }

        if (dict.containsKey("Euid")) {
            this.euid = String.valueOf(dict.get("Euid"));
        }

        // As in the constructor, "Millionsuid" overrides "Euid" when both are present.
        if (dict.containsKey("Millionsuid")) {
            this.euid = String.valueOf(dict.get("Millionsuid"));
        }

        if (dict.containsKey("Life")) {
            this.life = Integer.parseInt(String.valueOf(dict.get("Life")));
        }

        if (dict.containsKey("Isneo")) {
            this.isneo = Byte.parseByte(String.valueOf(dict.get("Isneo")));
        }

        if (dict.containsKey("Adfree")) {
            this.adfree = Byte.parseByte(String.valueOf(dict.get("Adfree")));
        }

        if (dict.containsKey("CreatedAt")) {
            this.createdAt = SDSyncEngine.getInstance().dateUsingStringFromAPI(String.valueOf(dict.get("CreatedAt")));
        }

        if (dict.containsKey("UpdatedAt")) {
            this.updatedAt = SDSyncEngine.getInstance().dateUsingStringFromAPI(String.valueOf(dict.get("UpdatedAt")));
        }


    }

    @Override
    public Long getObjectId() {
        return objectId;
    }

    public void setObjectId(Long objectId) {
        this.objectId = objectId;
    }

    public String getFirstname() {
        return firstname;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public String getPicurl() {
        return picurl;
    }

    public void setPicurl(String picurl) {
        this.picurl = picurl;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getEpisode() {
        return episode;
    }

    public void setEpisode(int episode) {
        this.episode = episode;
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

    public int getLife() {
        return life;
    }

    public void setLife(int life) {
        this.life = life;
    }

    public byte getIsneo() {
        return isneo;
    }

    public void setIsneo(byte isneo) {
        this.isneo = isneo;
    }

    public byte getAdfree() {
        return adfree;
    }

    public void setAdfree(byte adfree) {
        this.adfree = adfree;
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

    public int getCurrentplay() {
        return currentplay;
    }

    public void setCurrentplay(int currentplay) {
        this.currentplay = currentplay;
    }

    // KEEP METHODS - put your custom methods here

    @Override
    public void setValue(String key, Object value) {
        // The key is a Java field name such as "firstname", not a server key; the value's type
        // must fit the field, for example an Integer for an int field, otherwise the exception is
        // printed and the field keeps its old value.
        try {
            Field f = getClass().getDeclaredField(key);
            f.set(this, value);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Object retrieveValue(String key) {

        // Returns the field's value with primitives boxed, or null when the field is missing or
        // the read fails.
        Object o = null;
        try {
            Field f = getClass().getDeclaredField(key);
            o = f.get(this);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return o;

    }

    // KEEP METHODS END

}
