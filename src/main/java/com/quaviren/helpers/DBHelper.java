/*
 * Static helpers that read and write a player's game records through a greenDAO session: member
 * profile, per-level progress, up to three best runs per level with a screenshot, power balances
 * and achievements. Most methods get the session from the MyApplication singleton and build a
 * StringCondition query that skips rows whose SYNC_STATUS is 2. When SessionHelper reports a
 * logged-in id, most queries also filter by that member's numeric id. SessionHelper is the shared
 * state: it supplies the id and euid and caches the current MemberStats and a MyPowers object,
 * which the power methods rebuild through getPowers when it is empty. Rows without a member
 * (memberid 0 or no euid) are bound to the logged-in member by addMemberStatsRecord and the
 * update...Euid methods.
 */
package com.quaviren.helpers;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.quaviren.MyApplication;
import com.quaviren.entities.AchievementStats;
import com.quaviren.entities.AchievementStatsDao;
import com.quaviren.entities.BestStat;
import com.quaviren.entities.BestStatDao;
import com.quaviren.entities.DaoSession;
import com.quaviren.entities.LevelStat;
import com.quaviren.entities.LevelStatDao;
import com.quaviren.entities.MemberStats;
import com.quaviren.entities.MemberStatsDao;
import com.quaviren.entities.PowerStat;
import com.quaviren.entities.PowerStatDao;
import com.quaviren.inapputils.Purchase;
import com.quaviren.models.MyPowers;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;

/**
 * Holds no state; apart from fetchResult, every method is static and reads the session and current
 * player from MyApplication and SessionHelper.
 */
public class DBHelper {
    public DBHelper() {}

    /**
     * Runs a raw SQL string with no bound arguments and collects column 0 of each row as a string,
     * so an empty result gives an empty list rather than null.
     */
    public Object fetchResult(DaoSession managedObjectContext, String sql) {
        ArrayList result = new ArrayList();
        Cursor c = managedObjectContext.getDatabase().rawQuery(sql, null);

        try {
            if (c.moveToFirst()) {
                do {
                    result.add(c.getString(0));
                } while(c.moveToNext());
            }
        } finally {
            // Closing in finally releases the cursor even when reading a row throws.
            c.close();
        }

        return result;
    }

    /**
     * Looks up the member row with the given euid, ignoring rows with sync status 2; returns null
     * when none matches.
     */
    public static MemberStats getMemberStatsFromEuid(String memberEuid) {
        DaoSession session = MyApplication.getInstance().getDaoSession();
        MemberStatsDao memberStatsDao = session.getMemberStatsDao();
        Query<MemberStats> statQuery = memberStatsDao.queryBuilder()
                .where(new WhereCondition.StringCondition(
                        "SYNC_STATUS != ? and EUID = ? ", 2,
                        memberEuid)).limit(1).build();
        List<MemberStats> memberStatses = statQuery.list();
        return memberStatses.size() > 0 ? memberStatses.get(0) : null;
    }

    /**
     * Finds the member row whose MEMBERID equals dict's "uid" and overwrites names, euid and
     * member id from dict; when no row matches, nothing changes. A missing name or euid key is
     * stored as the text "null", because String.valueOf turns a null object into that string.
     */
    public static void updateMemberStats(DaoSession session, HashMap dict) {
        if(session == null)
            session = MyApplication.getInstance().getDaoSession();
        MemberStatsDao memberStatsDao = session.getMemberStatsDao();
        QueryBuilder<MemberStats> statQuery = memberStatsDao
                .queryBuilder()
                .where(new WhereCondition.StringCondition(
                        "SYNC_STATUS != ? and MEMBERID = ?", 2,
                        dict.get("uid"))).limit(1);

        List<MemberStats> memberStatses = statQuery.build().list();
        if (memberStatses.size() > 0) {
            MemberStats m = memberStatses.get(0);
            m.setFirstname(String.valueOf(dict.get("firstname")));
            m.setLastname(String.valueOf(dict.get("lastname")));
            m.setEuid(String.valueOf(dict.get("euid")));
            // The member id prefers "uid" and falls back to "memberid"; a non-numeric value makes
            // Integer.parseInt throw NumberFormatException out of this method before update runs.
            if(dict.containsKey("uid"))
                m.setMemberid(Integer.parseInt(String.valueOf(dict.get("uid"))));
            else if(dict.containsKey("memberid"))
            m.setMemberid(Integer.parseInt(String.valueOf(dict.get("memberid"))));
            session.update(m);
        }
    }

    /**
     * Same lookup as updateMemberStats but keyed by the server's "Id" entry, with the field
     * mapping left to MemberStats.setWithDictionary.
     */
    public static void updateMemberStatsFromServer(DaoSession session, HashMap dict) {
        if (session == null)
            session = MyApplication.getInstance().getDaoSession();
        MemberStatsDao memberStatsDao = session.getMemberStatsDao();
        QueryBuilder<MemberStats> statQuery = memberStatsDao
                .queryBuilder()
                .where(new WhereCondition.StringCondition(
                        "SYNC_STATUS != ? and MEMBERID = ?", 2,
                        dict.get("Id"))).limit(1);

        List<MemberStats> memberStatses = statQuery.build().list();
        if (memberStatses.size() > 0) {
            MemberStats m = memberStatses.get(0);
            m.setWithDictionary(dict);
            session.update(m);
        }
    }

    /**
     * Applies a server dictionary only to the member's level 1 row, selected by "Id"; rows for
     * other levels are not touched here.
     */
    public static void updateLevelStatsFromServer(DaoSession session, HashMap dict) {
        if (session == null)
            session = MyApplication.getInstance().getDaoSession();
        LevelStatDao levelStatsDAO = session.getLevelStatDao();
        QueryBuilder<LevelStat>  statQuery= levelStatsDAO
                            .queryBuilder()
                            .where(new WhereCondition.StringCondition(
                                    "SYNC_STATUS != ? and MEMBERID = ? and LEVEL = 1",2,
                                            dict.get("Id"))).limit(1);

        List<LevelStat> levelStatses = statQuery.build().list();
        if(levelStatses.size()>0) {
            LevelStat m = levelStatses.get(0);
            m.setWithDictionary(dict);
            session.update(m);
        }
    }

    /**
     * Returns the current player's member row: filtered by SessionHelper's numeric id when an id
     * is set, otherwise whichever row without sync status 2 the database returns first. Returns
     * null when no row matches.
     */
    public static MemberStats getMemberStats() {
        DaoSession session = MyApplication.getInstance().getDaoSession();
        MemberStatsDao memberStatsDao = session.getMemberStatsDao();
        QueryBuilder<MemberStats> statQuery = memberStatsDao
                .queryBuilder()
                .where(new WhereCondition.StringCondition(
                        "SYNC_STATUS != ?", 2)).limit(1);
        // The narrower query replaces the first builder rather than adding a condition to it.
        if(SessionHelper.getMyId() != null) {
            statQuery = memberStatsDao
                    .queryBuilder()
                    .where(new WhereCondition.StringCondition(
                            "SYNC_STATUS != ? and MEMBERID = ?", 2,
                            SessionHelper.getMyNumberId())).limit(1);
        }
        List<MemberStats> memberStatses = statQuery.build().list();
        return memberStatses.size() > 0 ? memberStatses.get(0) : null;
    }

    /**
     * Like getMemberStats, but returns a record rather than null: when no row exists or the row
     * still has member id 0, a record is built through addMemberStatsRecord. Example: a fresh
     * install with no login finds nothing, so a record with Level, Episode and Life set to 1 is
     * created.
     */
    public static MemberStats loadMemberRecordFromCoreData(HashMap extraDict) {
        MemberStats memStat = null;
        DaoSession session = MyApplication.getInstance().getDaoSession();
        MemberStatsDao memberStatsDao = session.getMemberStatsDao();
        QueryBuilder<MemberStats> statQuery = memberStatsDao
                .queryBuilder()
                .where(new WhereCondition.StringCondition(
                        "SYNC_STATUS != ?", 2)).limit(1);
        if(SessionHelper.getMyId() != null) {
            statQuery = memberStatsDao
                    .queryBuilder()
                    .where(new WhereCondition.StringCondition(
                            "SYNC_STATUS != ? and MEMBERID = ?", 2,
                            SessionHelper.getMyNumberId())).limit(1);
        }
        List<MemberStats> records = statQuery.build().list();
        if(records.size()>1) {
            memStat = records.get(0);
            records.remove(memStat);
        }
        else if(records.size()>0)
            memStat = records.get(0);

        // Member id 0 counts as an unbound record; addMemberStatsRecord looks up memberid-0 rows
        // and reuses one instead of inserting another.
        if(memStat == null || memStat.getMemberid() == 0) {

            HashMap dict = new HashMap();
            dict.put("Level",1);
            dict.put("Episode",1);
            dict.put("Life",1);

            if(SessionHelper.getMyId() !=null)
                dict.put("Memberid", SessionHelper.getMyNumberId());
            // putAll runs after the defaults, so caller entries with the same keys replace them.
            if(extraDict != null)
                dict.putAll(extraDict);
            memStat = addMemberStatsRecord(session, dict);
        }
        return memStat;
    }

    /**
     * Finds a member row not yet bound to a member (MEMBERID = 0) among rows without sync status
     * 2; returns null when there is none.
     */
    public static MemberStats getMemberStatsNil(DaoSession session) {
        MemberStatsDao memberStatsDao = session.getMemberStatsDao();
        QueryBuilder<MemberStats> statQuery = memberStatsDao
                .queryBuilder()
                .where(new WhereCondition.StringCondition(
                        "SYNC_STATUS != ? and MEMBERID = 0", 2)).limit(1);
        List<MemberStats> memberStatses = statQuery.build().list();
        return memberStatses.size() > 0 ? memberStatses.get(0) : null;
    }
    /**
     * Creates or claims a member record with level, episode and life defaulting to 1, then makes
     * it SessionHelper's current status and returns that cached value.
     */
    public static MemberStats addMEMBERRecordFromCoreData(HashMap<String, Object> extraDict) {
        DaoSession session = MyApplication.getInstance().getDaoSession();
        HashMap dict = new HashMap();
        dict.put("level",1);
        dict.put("episode",1);
        dict.put("life",1);

        if (extraDict != null) {
            // Extras are copied after the defaults, so an extra "level" of 5 wins over the default
            // 1.
            for (String key :extraDict.keySet()) {
                dict.put(key, extraDict.get(key));
            }
        }
        MemberStats memberStatus = addMemberStatsRecord(session, dict);
        SessionHelper.setMyStatus(memberStatus);

        return SessionHelper.getMyStatus();
    }

    /**
     * Reuses an unbound (memberid 0) row if one exists, binding it to the logged-in id and to any
     * euid in dict; otherwise inserts a new MemberStats built from dict. Either way the row ends
     * with sync status 0, is saved, and becomes SessionHelper's current status.
     */
    public static MemberStats addMemberStatsRecord(DaoSession session, HashMap dict) {
        MemberStats memStat = getMemberStatsNil(session);
        if(memStat==null) {
            MemberStatsDao memberStatsDao = session.getMemberStatsDao();
            memStat = new MemberStats(dict);
            // The new row is inserted here; fields set further down reach the database through the
            // update at the end.
            memberStatsDao.insert(memStat);
        } else{
           if(SessionHelper.getMyId() != null)
               memStat.setMemberid(SessionHelper.getMyNumberId());
          if(dict.containsKey("euid"))
              memStat.setEuid(String.valueOf(dict.get("euid")));
        }

        // A row with no euid is bound once a login id exists, taking the euid from dict or else
        // from SessionHelper.
        if( memStat.getEuid() == null
                && SessionHelper.getMyId() !=null){
            memStat.setMemberid(SessionHelper.getMyNumberId());
            if(dict.containsKey("euid"))
                memStat.setEuid(String.valueOf(dict.get("euid")));
            else
                memStat.setEuid(SessionHelper.getMyEuid());
        }

        memStat.setSyncStatus(0);
        session.update(memStat);

        SessionHelper.setMyStatus(memStat);
        return memStat;
    }

    /**
     * Stores a picture URL on the current member row and sets sync status 1, first creating the
     * row through loadMemberRecordFromCoreData when none exists.
     */
    public static void saveMyPic(String url) {
        MemberStats memStat = getMemberStats();
        if(memStat == null)
            memStat = loadMemberRecordFromCoreData(null);
        DaoSession session = MyApplication.getInstance().getDaoSession();
        MemberStatsDao memberStatsDao = session.getMemberStatsDao();
        memStat.setPicurl(url);
        memStat.setSyncStatus(1);
        memberStatsDao.update(memStat);
    }

    /**
     * Returns the row for one level: the logged-in member's row when an id is set, otherwise the
     * first row for that level without sync status 2; null when none exists.
     */
    public static LevelStat getLevelStat(int levelId) {
        DaoSession session = MyApplication.getInstance().getDaoSession();
        LevelStatDao levelStatsDAO = session.getLevelStatDao();
        QueryBuilder<LevelStat>  statQuery= levelStatsDAO
                .queryBuilder()
                .where(new WhereCondition.StringCondition(
                        "SYNC_STATUS != ? and LEVEL = ?",2, levelId)).limit(1);
        if(SessionHelper.getMyId() !=null) {
            statQuery = levelStatsDAO
                    .queryBuilder()
                    .where(new WhereCondition.StringCondition(
                            "SYNC_STATUS != ? and MEMBERID = ? and LEVEL = ?", 2,
                            SessionHelper.getMyNumberId(), levelId)).limit(1);
        }
        List<LevelStat> levelStatses = statQuery.build().list();
        return levelStatses.size() > 0 ? levelStatses.get(0) : null;
    }

    /**
     * Records entry into a level: creates the row if it is missing and, for new and existing rows
     * alike, sets attempts back to 1 and stamps the entry and last-attempt times. Errors are
     * printed and swallowed, so callers see no failure.
     */
    public static void addLevelEntry(int levelId) {
        try {
            DaoSession session = MyApplication.getInstance().getDaoSession();
            session.getLevelStatDao();
            LevelStat levelStatus = getLevelStat(levelId);
            boolean isUpdate = true;
            if (levelStatus == null) {
                levelStatus = new LevelStat();
                levelStatus.setLevel(levelId);
                isUpdate = false;
            }
            levelStatus.setAttempts(1);
            levelStatus.setEnteredAt(new Date());
            if (SessionHelper.getMyId() != null) {
                levelStatus.setMemberid(SessionHelper.getMyNumberId());
                levelStatus.setEuid(SessionHelper.getMyEuid());
            }
            levelStatus.setLastAttemptAt(new Date());
            levelStatus.setSyncStatus(1);

            // getLevelStat's result decides between insert and update, because a LevelStat created
            // above has not been stored yet.
            if (!isUpdate)
                session.insert(levelStatus);
            else
                session.update(levelStatus);
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    /**
     * Adds one attempt and refreshes the last-attempt time. Expects the row created by
     * addLevelEntry; with none, getAttempts on null throws, the catch prints it, and nothing is
     * saved.
     */
    public static void updateLevelAttempt(int levelId) {
        try {
            DaoSession session = MyApplication.getInstance().getDaoSession();
            session.getLevelStatDao();
            LevelStat levelStatus = getLevelStat(levelId);
            int attempts = levelStatus.getAttempts();
            attempts++;
            levelStatus.setAttempts(attempts);
            levelStatus.setLastAttemptAt(new Date());
            levelStatus.setSyncStatus(1);
            session.update(levelStatus);
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    /**
     * Merges one finished run into the level's stored bests field by field and writes only when at
     * least one field improves. A stored value of 0 counts as unset, so the first run always fills
     * it.
     */
    public static void updateLevelMoves(int levelId,int totalUsedMoves,int newstars,int score, int butterflies) {
        try {
            DaoSession session = MyApplication.getInstance().getDaoSession();
            LevelStatDao levelStatsDAO = session.getLevelStatDao();

            LevelStat levelStatus = getLevelStat(levelId);
            boolean isInsert = false;
            if(levelStatus == null) {
                isInsert = true;
                levelStatus  = new LevelStat();
                levelStatus.setLevel(levelId);
            }
            int maxStar = levelStatus.getStars();
            int bestMoves =  levelStatus.getMoves();
            int maxScore =  levelStatus.getScore();
            int maxButterflies =  levelStatus.getButterfly();
            boolean isUpdated = false;

            // Fewer moves is better; butterflies, score and stars keep the larger value. Example:
            // stored moves 20 and score 500, then a run with moves 18 and score 450 makes moves
            // 18, keeps score 500, and saves the row.
            if( bestMoves==0 || totalUsedMoves < bestMoves) {
                levelStatus.setMoves(totalUsedMoves);
                levelStatus.setSyncStatus(1);
                isUpdated =true;
            }

            if(maxButterflies==0 || butterflies > maxButterflies) {
                levelStatus.setButterfly(butterflies);
                levelStatus.setSyncStatus(1);
                isUpdated =true;
            }

            if(maxScore==0 || score > maxScore) {
                levelStatus.setScore(score);
                levelStatus.setSyncStatus(1);
                isUpdated =true;
            }

            if(maxStar==0 || maxStar<newstars) {
                levelStatus.setStars(newstars);
                levelStatus.setSyncStatus(1);
                isUpdated =true;
            }

            // The member binding is applied only when saving; a row created above is inserted, an
            // existing one updated.
            if(isUpdated) {
                if (SessionHelper.getMyId() != null) {
                    levelStatus.setMemberid(SessionHelper.getMyNumberId());
                    levelStatus.setEuid(SessionHelper.getMyEuid());
                }
                if(isInsert)
                    levelStatsDAO.insert(levelStatus);
                else
                    levelStatsDAO.update(levelStatus);
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    /**
     * Stamps the completion time the first time a level is completed; once completedAt is set,
     * later calls change nothing.
     */
    public static void updateLevelCompletion(int levelId) {
        try {
            DaoSession session = MyApplication.getInstance().getDaoSession();
            LevelStatDao levelStatsDAO = session.getLevelStatDao();

            LevelStat levelStatus = getLevelStat(levelId);

            if(levelStatus== null) {
                levelStatus = new LevelStat();
                levelStatus.setLevel(levelId);
            }
            if(levelStatus.getCompletedAt()==null) {
                levelStatus.setCompletedAt( new Date());
                levelStatus.setSyncStatus(1);
                levelStatsDAO.update(levelStatus);
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    /**
     * Decodes the whole array; BitmapFactory returns null for bytes it cannot decode, and a null
     * array throws on b.length.
     */
    public static Bitmap bytes2bitmap(byte[] b) {
        return BitmapFactory.decodeByteArray(b, 0, b.length);
    }

    /**
     * Encodes as PNG, which is lossless, so the quality value of 100 has no effect on the output.
     */
    public static byte[] bitmap2bytes(Bitmap bitmap ) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return stream.toByteArray();
    }

    /**
     * Returns best-run rows without sync status 2, or null instead of an empty list. With levelId
     * above 0, rows are limited to that level and, when logged in, to the member; with 0 or less,
     * neither filter applies, so every such row across all levels and members comes back.
     */
    public static List getBestStats( int levelId) {
            DaoSession session = MyApplication.getInstance().getDaoSession();
            BestStatDao bsDAO = session.getBestStatDao();
            WhereCondition statusCondition = new WhereCondition.StringCondition(
                    "SYNC_STATUS != ?", 2);
            QueryBuilder<BestStat> statQuery = bsDAO.queryBuilder().where(statusCondition);
            // where() adds each condition to the query; and() would only build a combined one
            if (levelId > 0) {
                WhereCondition levelCondition = new WhereCondition.StringCondition(
                        "LEVEL = ? ", levelId);
                statQuery.where(levelCondition);
            }
            if(SessionHelper.getMyId()!=null && levelId > 0) {
                WhereCondition memCondition = new WhereCondition.StringCondition(
                        "memberid = ?", SessionHelper.getMyNumberId());
                statQuery.where(memCondition);
            }
            List<BestStat> bestStatses = statQuery.build().list();
            return bestStatses.size() > 0 ? bestStatses : null;
    }

    /**
     * Keeps at most three best runs per level, ranked by butterflies. When three are stored, the
     * one with the fewest butterflies is overwritten if the new run has more; with fewer than
     * three, the run is added as a new row. Errors, including a failed image encode, are printed
     * and swallowed.
     */
    public static void  updateBestStats(int levelId,int totalUsedMoves, int score,int butterflies,Bitmap image) {
        try {

            List<BestStat> bestStats = getBestStats( levelId);
            DaoSession session = MyApplication.getInstance().getDaoSession();
            if(bestStats != null && bestStats.size()==3) {
                // The scan keeps the first row with the lowest butterfly count. Example: stored 5,
                // 9 and 7 with a new run of 8 replaces the row with 5; a new run of 4 changes
                // nothing.
                int minButterFlies = 100;
                BestStat minBest = null;
                for (BestStat  stat:bestStats) {
                    if(stat.getButterfly() < minButterFlies) {
                        minButterFlies = stat.getButterfly();
                        minBest = stat;
                    }
                }
                if(butterflies > minButterFlies) {
                    minBest.setMoves(totalUsedMoves);
                    minBest.setScore(score);
                    minBest.setButterfly(butterflies);
                    minBest.setFoto(bitmap2bytes(image));
                    minBest.setCreatedAt(new Date());
                    minBest.setSyncStatus(1);
                    session.update(minBest);
                }
            } else {
                // Reached with fewer than three rows, or with none, since getBestStats then gives
                // null; a level with no rows gets its first best-run row.
                BestStatDao bsDAO = session.getBestStatDao();
                BestStat bestStat = new BestStat();
                bestStat.setSyncStatus(1);
                bestStat.setCreatedAt(new Date());
                bestStat.setLevel(levelId);
                bestStat.setScore(score);
                bestStat.setButterfly(butterflies);
                bestStat.setFoto(bitmap2bytes(image));
                bestStat.setMoves(totalUsedMoves);
                if (SessionHelper.getMyId() != null) {
                    bestStat.setMemberid(SessionHelper.getMyNumberId());
                    bestStat.setEuid(SessionHelper.getMyEuid());
                }
                bsDAO.insert(bestStat);
                bsDAO.update(bestStat);
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    /**
     * Binds every best-run row that lacks an euid to the logged-in member; getBestStats(0)
     * supplies rows of all levels and members. Nothing changes when no id is set.
     */
    public static void updateBestEuid() {

        DaoSession session = MyApplication.getInstance().getDaoSession();
        try {
            List<BestStat> bestStats = getBestStats( 0);
            if(bestStats != null )  {
                for(BestStat stat: bestStats) {
                    if(stat.getEuid() == null &&  SessionHelper.getMyId() != null ) {
                        stat.setMemberid(SessionHelper.getMyNumberId());
                        stat.setEuid(SessionHelper.getMyEuid());
                        session.update(stat);
                    }

                }
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    /**
     * Binds achievement rows with memberid 0 and no euid to the logged-in member; nothing changes
     * when no id is set. Exceptions are printed and swallowed.
     */
    public static void updateAchivementEuid() {

        DaoSession session = MyApplication.getInstance().getDaoSession();
        try {
            List<AchievementStats> achievementStats = getAchievementFor0( session);

            for(AchievementStats stat: achievementStats) {
                if(stat.getEuid() == null && SessionHelper.getMyId() != null ) {
                    stat.setMemberid(SessionHelper.getMyNumberId());
                    stat.setEuid(SessionHelper.getMyEuid());
                    session.update(stat);
                }

            }


        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }



    /**
     * Binds unbound power rows to the logged-in member, then rebuilds the cached MyPowers.
     * getPowersFor0 first replaces the cache with one built from the memberid-0 rows, so getPowers
     * runs afterwards to rebuild it from the member's rows.
     */
    public static void updatePowerStatEuid() {

        DaoSession session = MyApplication.getInstance().getDaoSession();
        try {
            List<PowerStat> powerStats = getPowersFor0( session);

            for(PowerStat stat: powerStats) {
                if(stat.getEuid() == null && SessionHelper.getMyId() != null ) {
                    stat.setMemberid(SessionHelper.getMyNumberId());
                    stat.setEuid(SessionHelper.getMyEuid());
                    session.update(stat);
                }

            }
            MyPowers myPowers = SessionHelper.getMyPowers();
            if(myPowers != null) {
                getPowers();
                myPowers = SessionHelper.getMyPowers();
            }


        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    /**
     * Turns ads off in the app, then marks the current member row ad-free with sync status 1,
     * creating the row if needed, and saves it through the given session. Exceptions are rethrown
     * to the caller.
     */
    public static void makeMeAdFree(DaoSession session) throws Exception{
        try {
            MyApplication.getInstance().STOPADS();
            MemberStats memberStats = getMemberStats();
            if(memberStats == null) {
                memberStats = DBHelper.loadMemberRecordFromCoreData(null);
            }
            memberStats.setAdfree((byte)1);
            memberStats.setSyncStatus(1);
            session.update(memberStats);
         } catch (Exception exp) {
            String.format("%s", exp.getLocalizedMessage());
            new Exception("DBException");
            throw exp;
        }
    }

    /**
     * Adds balance to one named power for the current member, creating the power row if needed.
     * bought selects the purchase balance, otherwise the help balance; a null session falls back
     * to the application's.
     */
    public static void addPower(DaoSession session, String power,int balance,boolean bought) {
        if(session == null)
            session = MyApplication.getInstance().getDaoSession();
        PowerStatDao powerStatsDAO = session.getPowerStatDao();
        QueryBuilder<PowerStat>  statQuery = powerStatsDAO
                .queryBuilder()
                .where(new WhereCondition.StringCondition(
                        "SYNC_STATUS != ? and power = ?", 2,
                        power)).limit(1);
        if(SessionHelper.getMyId() !=null) {
            statQuery = powerStatsDAO
                    .queryBuilder()
                    .where(new WhereCondition.StringCondition(
                            "SYNC_STATUS != ? and power = ? and memberid = ?", 2,
                            power, SessionHelper.getMyNumberId())).limit(1);
        }
        List<PowerStat> powerStatses = statQuery.build().list();

        PowerStat powerStatus;
        // A new row is stored empty first; the power name and balance set below reach the database
        // through the update further down.
        if(powerStatses.size()==0) {
            powerStatus = new PowerStat();
            powerStatsDAO.insert(powerStatus);
            powerStatus.setPower(power);
        }
        else
            powerStatus = powerStatses.get(0);

        // Example: a purchase balance of 3 plus a bought pack of 9 gives 12.
        if(bought) {
            int newbalance = powerStatus.getPurchasebalance();
            newbalance = newbalance + balance;
            powerStatus.setPurchasebalance(newbalance);
        }else {
            int newbalance = powerStatus.getHelpbalance();
            newbalance = newbalance + balance;
            powerStatus.setHelpbalance(newbalance);
        }
        powerStatus.setSyncStatus(1);
        if (SessionHelper.getMyId() != null) {
            powerStatus.setMemberid(SessionHelper.getMyNumberId());
        }
        session.update(powerStatus);
        // setPBalance receives only the purchase balance, so help balance changes are not passed
        // to it here. When the cache is empty, getPowers builds it from rows that already include
        // this update.
        int totalBalance = powerStatus.getPurchasebalance();
        MyPowers myPowers = SessionHelper.getMyPowers();
        if(myPowers == null) {
            getPowers();
            myPowers = SessionHelper.getMyPowers();
        }
        myPowers.setPBalance(power,totalBalance);

    }

    /**
     * Applies a completed in-app purchase by its SKU. Ads are stopped for every SKU, the ad-free
     * SKUs set the member's ad-free flag, "undos" and "hints" add 9 bought units, and any other
     * SKU adds 1 unit of a power named after the SKU. All writes go through the application's
     * DaoSession, and makeMeAdFree exceptions propagate to the caller.
     */
    public static void addPurchase(DaoSession session, com.quaviren.inapputils.Purchase transaction, boolean restored) throws Exception {
            MyApplication.getInstance().STOPADS();
            String productId = transaction.getSku();
            DaoSession managedObjectContext = MyApplication.getInstance().getDaoSession();
            switch (productId) {
                case "no_ads":
                    DBHelper.makeMeAdFree(managedObjectContext);
                    break;
                case "undos":
                    DBHelper.addPower( managedObjectContext, productId,9,true);
                    break;
                case "hints":
                    DBHelper.addPower( managedObjectContext, productId,9,true);
                    break;
                // The platform's test SKU is handled like the ad-free purchase.
                case "android.test.purchased":
                    DBHelper.makeMeAdFree(managedObjectContext);
                    break;
                default:
                    DBHelper.addPower( managedObjectContext, productId,1,true);
                    break;
            }
    }

    /**
     * Spends use units from a power's purchase balance for the current member, creating the row if
     * it is missing, then passes the new balance to MyPowers. Nothing here checks the balance
     * before subtracting; example: 5 with use 1 stores 4.
     */
    public static void usePower(String power, int use) {
        DaoSession session = MyApplication.getInstance().getDaoSession();
        PowerStatDao powerStatsDAO = session.getPowerStatDao();
        QueryBuilder<PowerStat>  statQuery = powerStatsDAO
                .queryBuilder()
                .where(new WhereCondition.StringCondition(
                        "SYNC_STATUS != ? and power = ?", 2,
                        power)).limit(1);
        if(SessionHelper.getMyId() !=null) {
            statQuery = powerStatsDAO
                    .queryBuilder()
                    .where(new WhereCondition.StringCondition(
                            "SYNC_STATUS != ? and power = ? and memberid = ?", 2,
                            power, SessionHelper.getMyNumberId())).limit(1);
        }
        List<PowerStat> powerStatses = statQuery.build().list();
        PowerStat powerStatus;
        if(powerStatses.size()==0) {
            powerStatus = new PowerStat();
            powerStatsDAO.insert(powerStatus);
            powerStatus.setPower(power);
        }
        else
            powerStatus = powerStatses.get(0);

        int newbalance = powerStatus.getPurchasebalance();
        newbalance = newbalance-use;
        powerStatus.setPurchasebalance(newbalance);

        powerStatus.setSyncStatus(1);
        if (SessionHelper.getMyId() != null) {
            powerStatus.setMemberid(SessionHelper.getMyNumberId());
        }
        session.update(powerStatus);

        int  totalBalance = powerStatus.getPurchasebalance();
        MyPowers myPowers = SessionHelper.getMyPowers();
        if (myPowers == null) {
            getPowers();
            myPowers = SessionHelper.getMyPowers();
        }
        myPowers.setPBalance(power, totalBalance);

    }
    /**
     * Returns achievement rows not yet bound to a member (memberid 0); any exception yields null.
     */
    public static List getAchievementFor0(DaoSession session)  {
        List results = null;
        try {
            AchievementStatsDao statsDAO = session.getAchievementStatsDao();
            QueryBuilder<AchievementStats> statQuery = statsDAO
                    .queryBuilder()
                    .where(new WhereCondition.StringCondition(
                            "SYNC_STATUS != ? and memberid = 0", 2));
            results = statQuery.build().list();
        } catch (Exception exp) {
        }
        return results;
    }

    /**
     * Returns unbound power rows (memberid 0) and, as a side effect, replaces SessionHelper's
     * MyPowers cache with one built from them; returns null on any exception.
     */
    public static List getPowersFor0(DaoSession session)   {
        try {
            PowerStatDao statsDAO = session.getPowerStatDao();
            QueryBuilder<PowerStat> statQuery = statsDAO
                    .queryBuilder()
                    .where(new WhereCondition.StringCondition(
                            "SYNC_STATUS != ? and memberid = 0", 2));
            List<PowerStat> powerStatses = statQuery.build().list();
            if (powerStatses != null) {
                MyPowers mypower = new MyPowers(powerStatses);
                SessionHelper.setMyPowers(mypower);
            }
            return powerStatses;
        } catch (Exception exp) {
            return null;
        }
    }


    /**
     * Loads the member's power rows, or every row without sync status 2 when not logged in,
     * rebuilds SessionHelper's MyPowers cache from them and returns them. On an exception the
     * cache is left as it was and null is returned.
     */
    public static List getPowers()   {
        try {
            DaoSession session = MyApplication.getInstance().getDaoSession();
            PowerStatDao statsDAO = session.getPowerStatDao();
            QueryBuilder<PowerStat> statQuery = statsDAO
                    .queryBuilder()
                    .where(new WhereCondition.StringCondition(
                            "SYNC_STATUS != ? ", 2));
            if (SessionHelper.getMyId() != null) {
                statQuery = statsDAO
                        .queryBuilder()
                        .where(new WhereCondition.StringCondition(
                                "SYNC_STATUS != ? and memberid = ?", 2, SessionHelper.getMyNumberId()));
            }
            List<PowerStat> powerStatses = statQuery.build().list();
            if (powerStatses != null) {
                MyPowers mypower = new MyPowers(powerStatses);
                SessionHelper.setMyPowers(mypower);
            }
                return powerStatses;
        } catch (Exception exp) {
            return null;
        }
    }

    /**
     * Returns level 1 best runs for the member, or for all members when not logged in, sorted by
     * butterflies from most to fewest and then by score from highest to lowest; returns null on
     * any exception.
     */
    public static List<BestStat> getMyBest()   {
        try {
            DaoSession session = MyApplication.getInstance().getDaoSession();
            BestStatDao statsDAO = session.getBestStatDao();

            QueryBuilder<BestStat> statQuery = statsDAO
                    .queryBuilder()
                    .where(new WhereCondition.StringCondition(
                            "SYNC_STATUS != ? and level = 1", 2));
            if( SessionHelper.getMyId()!= null) {
                statQuery = statsDAO
                        .queryBuilder()
                        .where(new WhereCondition.StringCondition(
                                "SYNC_STATUS != ? and level = 1 and memberid = ?", 2,
                                SessionHelper.getMyNumberId()));
            }
            List<BestStat> bestStatses = statQuery.build().list();

            Collections.sort(bestStatses, new Comparator<BestStat>() {
                @Override
                public int compare(BestStat lhs, BestStat rhs) {
                    // The comparator never returns 0: lhs goes first (-1) when it has more
                    // butterflies, or equal butterflies and a score at least as high; otherwise
                    // the result is 1. Example: (5 butterflies, score 100) against (5, 80) gives
                    // -1, while (3, 900) against (5, 10) gives 1.
                    int res = 1;
                    if(rhs.getButterfly()<=lhs.getButterfly() ) {
                        if (rhs.getButterfly() < lhs.getButterfly() )
                            res = -1;
                        else if(rhs.getScore() <= lhs.getScore())
                            res = -1;
                    }
                    return res;
                }
            });
            return bestStatses;
        } catch (Exception exp) {
            return null;
        }
    }
}
