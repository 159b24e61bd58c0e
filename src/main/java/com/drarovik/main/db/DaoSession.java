/*
 * Builds one DAO per entity for a database. It does this by cloning the master's config for each
 * DAO, giving the clone the requested identity scope and creating the DAO over it. Each DAO is
 * then registered under its entity class.
 */
package com.drarovik.main.db;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Holds one DAO of each entity for a database.
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig gradeDaoConfig;
    private final DaoConfig gradeHourDaoConfig;
    private final DaoConfig threadInforDaoConfig;

    private final GradeDao gradeDao;
    private final GradeHourDao gradeHourDao;
    private final ThreadInforDao threadInforDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning before initIdentityScope gives this session its own cache and leaves the
        // master's shared map untouched; a DAO class absent from the map makes get return null and
        // the clone throw.
        gradeDaoConfig = daoConfigMap.get(GradeDao.class).clone();
        gradeDaoConfig.initIdentityScope(type);

        gradeHourDaoConfig = daoConfigMap.get(GradeHourDao.class).clone();
        gradeHourDaoConfig.initIdentityScope(type);

        threadInforDaoConfig = daoConfigMap.get(ThreadInforDao.class).clone();
        threadInforDaoConfig.initIdentityScope(type);

        gradeDao = new GradeDao(gradeDaoConfig, this);
        gradeHourDao = new GradeHourDao(gradeHourDaoConfig, this);
        threadInforDao = new ThreadInforDao(threadInforDaoConfig, this);

        // Registration maps each entity class to its DAO, so the session's generic entity calls
        // reach the right table.
        registerDao(Grade.class, gradeDao);
        registerDao(GradeHour.class, gradeHourDao);
        registerDao(ThreadInfor.class, threadInforDao);
    }

    public GradeDao getGradeDao() {
        return gradeDao;
    }

    public GradeHourDao getGradeHourDao() {
        return gradeHourDao;
    }

    public ThreadInforDao getThreadInforDao() {
        return threadInforDao;
    }
}
