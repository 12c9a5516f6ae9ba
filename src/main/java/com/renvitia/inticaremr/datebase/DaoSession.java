package com.renvitia.inticaremr.datebase;

import com.renvitia.inticaremr.bean.ElectrocardioDB;
import com.renvitia.inticaremr.bean.SportDB;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * {@inheritDoc}
 *
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig electrocardioDBDaoConfig;
    private final DaoConfig sportDBDaoConfig;

    private final ElectrocardioDBDao electrocardioDBDao;
    private final SportDBDao sportDBDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        electrocardioDBDaoConfig = daoConfigMap.get(ElectrocardioDBDao.class).clone();
        electrocardioDBDaoConfig.initIdentityScope(type);

        sportDBDaoConfig = daoConfigMap.get(SportDBDao.class).clone();
        sportDBDaoConfig.initIdentityScope(type);

        electrocardioDBDao = new ElectrocardioDBDao(electrocardioDBDaoConfig, this);
        sportDBDao = new SportDBDao(sportDBDaoConfig, this);

        registerDao(ElectrocardioDB.class, electrocardioDBDao);
        registerDao(SportDB.class, sportDBDao);
    }

    public void clear() {
        electrocardioDBDaoConfig.clearIdentityScope();
        sportDBDaoConfig.clearIdentityScope();
    }

    public ElectrocardioDBDao getElectrocardioDBDao() {
        return electrocardioDBDao;
    }

    public SportDBDao getSportDBDao() {
        return sportDBDao;
    }

}
