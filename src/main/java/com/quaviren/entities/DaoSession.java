/*
 * Builds one DAO per entity class for a database connection and ties them to a shared session. The
 * constructor copies each DAO's configuration from the supplied map and gives each copy its own
 * identity scope of the requested type. It then creates the DAOs on those copies and registers
 * them by entity class, so the session's generic methods can find them. clear() empties all five
 * identity scopes, and the getters hand out the DAOs.
 */
package com.quaviren.entities;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * {@inheritDoc}
 * 
 * @see org.greenrobot.greendao.internal.DaoConfig
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session copies; their identity scopes cache the entities loaded through this session.
     */
    private final DaoConfig achievementStatsDaoConfig;
    private final DaoConfig bestStatDaoConfig;
    private final DaoConfig levelStatDaoConfig;
    private final DaoConfig memberStatsDaoConfig;
    private final DaoConfig powerStatDaoConfig;

    private final AchievementStatsDao achievementStatsDao;
    private final BestStatDao bestStatDao;
    private final LevelStatDao levelStatDao;
    private final MemberStatsDao memberStatsDao;
    private final PowerStatDao powerStatDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps the scope set up here out of the shared map entry, so sessions built from
        // the same map do not share cached entities. The map must hold an entry for every DAO
        // class, otherwise get returns null and clone throws.
        achievementStatsDaoConfig = daoConfigMap.get(AchievementStatsDao.class).clone();
        achievementStatsDaoConfig.initIdentityScope(type);

        bestStatDaoConfig = daoConfigMap.get(BestStatDao.class).clone();
        bestStatDaoConfig.initIdentityScope(type);

        levelStatDaoConfig = daoConfigMap.get(LevelStatDao.class).clone();
        levelStatDaoConfig.initIdentityScope(type);

        memberStatsDaoConfig = daoConfigMap.get(MemberStatsDao.class).clone();
        memberStatsDaoConfig.initIdentityScope(type);

        powerStatDaoConfig = daoConfigMap.get(PowerStatDao.class).clone();
        powerStatDaoConfig.initIdentityScope(type);

        // Each DAO receives its scoped config together with this session.
        achievementStatsDao = new AchievementStatsDao(achievementStatsDaoConfig, this);
        bestStatDao = new BestStatDao(bestStatDaoConfig, this);
        levelStatDao = new LevelStatDao(levelStatDaoConfig, this);
        memberStatsDao = new MemberStatsDao(memberStatsDaoConfig, this);
        powerStatDao = new PowerStatDao(powerStatDaoConfig, this);

        // Registering by entity class is what lets a call like daoSession.insert(levelStat) pick
        // the right DAO.
        registerDao(AchievementStats.class, achievementStatsDao);
        registerDao(BestStat.class, bestStatDao);
        registerDao(LevelStat.class, levelStatDao);
        registerDao(MemberStats.class, memberStatsDao);
        registerDao(PowerStat.class, powerStatDao);
    }
    
    public void clear() {
        // Only cached entities are discarded; rows in the database are untouched.
        achievementStatsDaoConfig.clearIdentityScope();
        bestStatDaoConfig.clearIdentityScope();
        levelStatDaoConfig.clearIdentityScope();
        memberStatsDaoConfig.clearIdentityScope();
        powerStatDaoConfig.clearIdentityScope();
    }

    public AchievementStatsDao getAchievementStatsDao() {
        return achievementStatsDao;
    }

    public BestStatDao getBestStatDao() {
        return bestStatDao;
    }

    public LevelStatDao getLevelStatDao() {
        return levelStatDao;
    }

    public MemberStatsDao getMemberStatsDao() {
        return memberStatsDao;
    }

    public PowerStatDao getPowerStatDao() {
        return powerStatDao;
    }

}
