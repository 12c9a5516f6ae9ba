package com.renvitia.inticaremr.datebase;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.renvitia.inticaremr.bean.SportDB;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "SPORT_DB": sport records kept locally until they are uploaded.
 */
public class SportDBDao extends AbstractDao<SportDB, Long> {

    public static final String TABLENAME = "SPORT_DB";

    /**
     * Properties of entity SportDB.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, long.class, "id", true, "_id");
        public final static Property SportContent = new Property(1, String.class, "sportContent", false, "SPORT_CONTENT");
    }


    public SportDBDao(DaoConfig config) {
        super(config);
    }

    public SportDBDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"SPORT_DB\" (" + //
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: id
                "\"SPORT_CONTENT\" TEXT);"); // 1: sportContent
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SPORT_DB\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, SportDB entity) {
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());

        String sportContent = entity.getSportContent();
        if (sportContent != null) {
            stmt.bindString(2, sportContent);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, SportDB entity) {
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());

        String sportContent = entity.getSportContent();
        if (sportContent != null) {
            stmt.bindString(2, sportContent);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.getLong(offset + 0);
    }

    @Override
    public SportDB readEntity(Cursor cursor, int offset) {
        SportDB entity = new SportDB( //
                cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1) // sportContent
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, SportDB entity, int offset) {
        entity.setId(cursor.getLong(offset + 0));
        entity.setSportContent(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
    }

    @Override
    protected final Long updateKeyAfterInsert(SportDB entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(SportDB entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(SportDB entity) {
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
