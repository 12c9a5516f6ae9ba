package com.renvitia.inticaremr.datebase;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.renvitia.inticaremr.bean.ElectrocardioDB;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "ELECTROCARDIO_DB": ECG records kept locally until they are uploaded.
 */
public class ElectrocardioDBDao extends AbstractDao<ElectrocardioDB, Long> {

    public static final String TABLENAME = "ELECTROCARDIO_DB";

    /**
     * Properties of entity ElectrocardioDB.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, long.class, "id", true, "_id");
        public final static Property EcgContent = new Property(1, String.class, "ecgContent", false, "ECG_CONTENT");
    }


    public ElectrocardioDBDao(DaoConfig config) {
        super(config);
    }

    public ElectrocardioDBDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"ELECTROCARDIO_DB\" (" + //
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: id
                "\"ECG_CONTENT\" TEXT);"); // 1: ecgContent
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ELECTROCARDIO_DB\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ElectrocardioDB entity) {
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());

        String ecgContent = entity.getEcgContent();
        if (ecgContent != null) {
            stmt.bindString(2, ecgContent);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ElectrocardioDB entity) {
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());

        String ecgContent = entity.getEcgContent();
        if (ecgContent != null) {
            stmt.bindString(2, ecgContent);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.getLong(offset + 0);
    }

    @Override
    public ElectrocardioDB readEntity(Cursor cursor, int offset) {
        ElectrocardioDB entity = new ElectrocardioDB( //
                cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1) // ecgContent
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, ElectrocardioDB entity, int offset) {
        entity.setId(cursor.getLong(offset + 0));
        entity.setEcgContent(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
    }

    @Override
    protected final Long updateKeyAfterInsert(ElectrocardioDB entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(ElectrocardioDB entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ElectrocardioDB entity) {
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
