/*
 * Keeps ten achievement flags on one shared instance and mirrors them in a single AchievementStats
 * row through greenDAO. saveLocal and loadLocal find that row the same way. They take the first
 * row whose SYNC_STATUS is not 2, narrowed to the member's number id when SessionHelper.getMyId is
 * not null, and insert a blank row when none matches. saveLocal merges the true flags into that
 * row and updates it, while loadLocal overwrites all ten fields from it. isEmpty looks only at the
 * in-memory flags.
 */
package com.quaviren.models;

import com.quaviren.MyApplication;
import com.quaviren.entities.AchievementStats;
import com.quaviren.entities.AchievementStatsDao;
import com.quaviren.entities.DaoSession;
import com.quaviren.helpers.SessionHelper;

import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;

//pending achievements, kept in the local DB until they are synced
public class AccomplishmentsOutbox {
    /**
     * Created when the class loads, and the private constructor leaves getInstance as the only way
     * to reach it, so every caller reads and writes these same flags.
     */
    private static AccomplishmentsOutbox ourInstance = new AccomplishmentsOutbox();
    private String TAG = "AccomplishmentsOutbox";

    /**
     * The flags are public and unsynchronized, and setting one does not store it: the stored row
     * changes only when saveLocal runs.
     */
    public boolean mConnectedAchivement = false;
    public boolean mFriendAchivement = false;
    public boolean mFiverAchievement = false;
    public boolean m360DegreeAchievement = false;
    public boolean mMatchTAchievement = false;
    public boolean mOddMasterAchievement = false;
    public boolean mJustMissedAchievement = false;
    public boolean m10KAchievement = false;
    public boolean m8FliesAchievement = false;
    public boolean mFullJarAchievement = false;

    private AccomplishmentsOutbox() {
    }

    public static AccomplishmentsOutbox getInstance() {
        return ourInstance;
    }

    /**
     * True only when all ten flags are false, as on a fresh instance before loadLocal has run.
     */
    public boolean isEmpty() {
        return !mConnectedAchivement && !mFriendAchivement &&
                !mFiverAchievement && !m360DegreeAchievement &&
                !mMatchTAchievement && !mOddMasterAchievement &&
                !mJustMissedAchievement && !m10KAchievement &&
                !m8FliesAchievement && !mFullJarAchievement;
    }

    public void saveLocal() {
        DaoSession daoSession = MyApplication.getInstance().getDaoSession();
        AchievementStats achievementStats = new AchievementStats();
        try {
            AchievementStatsDao dao = daoSession.getAchievementStatsDao();
            //unsynced stats, limited to the signed-in member when there is one
            QueryBuilder<AchievementStats> query = dao.queryBuilder()
                    .where(new WhereCondition.StringCondition("SYNC_STATUS != ? ", Integer.valueOf(2)));
            // With a member id present, the unfiltered query is replaced by one that also matches
            // MEMBERID, so another member's unsynced row is not picked up.
            if (SessionHelper.getMyId() != null) {
                query = dao.queryBuilder()
                        .where(new WhereCondition.StringCondition("SYNC_STATUS != ? and MEMBERID = ?",
                                Integer.valueOf(2), Integer.valueOf(SessionHelper.getMyNumberId())));
            }
            List<AchievementStats> achievementStatses = query.build().list();
            // The query sets no order, so when several rows match, whichever the database returns
            // first is used.
            if (achievementStatses != null && achievementStatses.size() > 0) {
                achievementStats = achievementStatses.get(0);
            } else {
                // Inserting gives the blank entity its own row, so the final update writes to that
                // new row.
                daoSession.insert(achievementStats);
            }
        } catch (Exception e) {
            // Any failure in the lookup falls back to inserting the blank entity; if that insert
            // fails as well, the exception is dropped and the merge and update below still run.
            try {
                daoSession.insert(achievementStats);
            } catch (Exception e1) {
            }
        }
        // Flags are only ever switched on here: a false field leaves the stored value as it was,
        // so a row with mFiverAchievement true keeps it even when the in-memory flag is false.
        if (mConnectedAchivement) {
            achievementStats.setMConnectedAchivement(true);
        }
        if (mFriendAchivement) {
            achievementStats.setMFriendAchivement(true);
        }
        if (mFiverAchievement) {
            achievementStats.setMFiverAchievement(true);
        }
        if (m360DegreeAchievement) {
            achievementStats.setM360DegreeAchievement(true);
        }
        if (mMatchTAchievement) {
            achievementStats.setMMatchTAchievement(true);
        }
        if (mOddMasterAchievement) {
            achievementStats.setMOddMasterAchievement(true);
        }
        if (mJustMissedAchievement) {
            achievementStats.setMJustMissedAchievement(true);
        }
        if (m10KAchievement) {
            achievementStats.setM10KAchievement(true);
        }
        if (m8FliesAchievement) {
            achievementStats.setM8FliesAchievement(true);
        }
        if (mFullJarAchievement) {
            achievementStats.setMFullJarAchievement(true);
        }
        daoSession.update(achievementStats);
    }

    public void loadLocal() {
        DaoSession daoSession = MyApplication.getInstance().getDaoSession();
        AchievementStats achievementStats = new AchievementStats();
        try {
            AchievementStatsDao dao = daoSession.getAchievementStatsDao();
            QueryBuilder<AchievementStats> query = dao.queryBuilder()
                    .where(new WhereCondition.StringCondition("SYNC_STATUS != ? ", Integer.valueOf(2)));
            if (SessionHelper.getMyId() != null) {
                // Same filter as in saveLocal; SQLite matches column names regardless of case, so
                // memberid here and MEMBERID there name one column.
                query = dao.queryBuilder()
                        .where(new WhereCondition.StringCondition("SYNC_STATUS != ? and memberid = ?",
                                Integer.valueOf(2), Integer.valueOf(SessionHelper.getMyNumberId())));
            }
            List<AchievementStats> achievementStatses = query.build().list();
            if (achievementStatses != null && achievementStatses.size() > 0) {
                achievementStats = achievementStatses.get(0);
            } else {
                daoSession.insert(achievementStats);
            }
        } catch (Exception e) {
            try {
                daoSession.insert(achievementStats);
            } catch (Exception e1) {
            }
        }
        // Every field is overwritten from the row, so a flag set true in memory but not yet passed
        // to saveLocal is lost; call saveLocal first to keep it.
        mConnectedAchivement = achievementStats.getMConnectedAchivement();
        mFriendAchivement = achievementStats.getMFriendAchivement();
        mFiverAchievement = achievementStats.getMFiverAchievement();
        m360DegreeAchievement = achievementStats.getM360DegreeAchievement();
        mMatchTAchievement = achievementStats.getMMatchTAchievement();
        mOddMasterAchievement = achievementStats.getMOddMasterAchievement();
        mJustMissedAchievement = achievementStats.getMJustMissedAchievement();
        m10KAchievement = achievementStats.getM10KAchievement();
        m8FliesAchievement = achievementStats.getM8FliesAchievement();
        mFullJarAchievement = achievementStats.getMFullJarAchievement();
    }
}
