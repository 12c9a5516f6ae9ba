/*
 * Data-access helper for the local ECG and sport tables. Every method fetches the DAO from the
 * application's DaoSession on each call and forwards to insert, delete, update, or an unfiltered
 * query. getInstance creates one shared instance on first use, but the public constructor also
 * allows separate instances.
 */
package com.renvitia.inticaremr.lib.util;

import com.renvitia.inticaremr.InticareMRApplication;
import com.renvitia.inticaremr.bean.ElectrocardioDB;
import com.renvitia.inticaremr.bean.SportDB;

import java.util.List;

public class DButils {
    private static DButils utils = null;

    public DButils() {
    }

    /**
     * Lazily creates the shared instance on the first call and returns that same object
     * afterwards.
     */
    public static DButils getInstance() {
        if (utils == null) {
            utils = new DButils();
        }
        return utils;
    }

    /*****************************对本地数据库进行增删该查（Ecg功能）*************************************/
    public void insertEcg(ElectrocardioDB db) {
        // Looks up the session through the application on every call, so the application's
        // DaoSession must already be set up.
        InticareMRApplication.getInstance().getDaoSession().getElectrocardioDBDao().insert(db);
    }

    public void deleteEcg(ElectrocardioDB db) {
        InticareMRApplication.getInstance().getDaoSession().getElectrocardioDBDao().delete(db);
    }

    public void updateEcg(ElectrocardioDB db) {
        InticareMRApplication.getInstance().getDaoSession().getElectrocardioDBDao().update(db);
    }

    public List<ElectrocardioDB> selectEcg() {
        // Builds a query with no conditions or ordering, so it returns every ECG row.
        return InticareMRApplication.getInstance().getDaoSession().getElectrocardioDBDao().queryBuilder().build().list();
    }

    /**
     * The sport methods mirror the ECG ones against the sport table's DAO.
     */
    public void insertSport(SportDB db) {
        InticareMRApplication.getInstance().getDaoSession().getSportDBDao().insert(db);
    }

    public void deleteSport(SportDB db) {
        InticareMRApplication.getInstance().getDaoSession().getSportDBDao().delete(db);
    }

    public void updateSport(SportDB db) {
        InticareMRApplication.getInstance().getDaoSession().getSportDBDao().update(db);
    }

    public List<SportDB> selectSport() {
        return InticareMRApplication.getInstance().getDaoSession().getSportDBDao().queryBuilder().build().list();
    }

}
