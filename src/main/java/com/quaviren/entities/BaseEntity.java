/*
 * Common contract for synced entities, plus static helpers that route an insert or fetch to
 * LevelStat or MemberStats by matching the class name string exactly.
 */
package com.quaviren.entities;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.greendao.query.WhereCondition;

public abstract class BaseEntity {
    public abstract void setValue(String key, Object aObject);

    public abstract Object retrieveValue(String key);

    public abstract Long getObjectId();

    public abstract void setWithDictionary(Map<String, Object> dict);

    public abstract HashMap<String, Object> JSONToCreateObjectOnServer();

    public static void insert(DaoSession daoSession, Map aDict, String classname) {
        // The two checks run independently, and any other name, including one with different case,
        // does nothing.
        if (classname.equals("LevelStat")) {
            LevelStat.insert(daoSession, aDict);
        }

        if (classname.equals("MemberStats")) {
            MemberStats.insert(daoSession, aDict);
        }
    }

    public static List fetch(DaoSession daoSession, WhereCondition.StringCondition stringCondition, String classname) {
        if (classname.equals("LevelStat")) {
            return LevelStat.fetch(daoSession, stringCondition);
        }

        if (classname.equals("MemberStats")) {
            return MemberStats.fetch(daoSession, stringCondition);
        }
        // Unknown class names return null, so callers must check the result before use.
        return null;
    }

}
