/*
 * Maps StatisticItem to the STATISTIC_ITEM SQLite table through greenDAO. The event time serves as
 * the row key in the INTEGER PRIMARY KEY column "_id". The other four fields go into their own
 * columns. Writes bind fields by 1-based statement index, and reads pull them back by 0-based
 * cursor offset in the same column order.
 */
package com.renlaza.news.model.statistic;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.renlaza.news.model.DaoSession;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table STATISTIC_ITEM.
 */
public class StatisticItemDao extends AbstractDao<StatisticItem, Long> {

    public static final String TABLENAME = "STATISTIC_ITEM";

    /**
     * Properties of entity StatisticItem.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The time field is the primary key, so two events stamped with the same millisecond map
         * to the same row.
         */
        public final static Property Time = new Property(0, long.class, "mTime", true, "_id");
        public final static Property Code = new Property(1, String.class, "mCode", false, "M_CODE");
        public final static Property Uid = new Property(2, String.class, "mUid", false, "M_UID");
        public final static Property Version = new Property(3, int.class, "mVersion", false, "M_VERSION");
        public final static Property Data = new Property(4, String.class, "mData", false, "M_DATA");
    }


    public StatisticItemDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // Passing true adds "IF NOT EXISTS", so creating the table again on an existing database
        // does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"STATISTIC_ITEM\" (" + //
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: time
                "\"M_CODE\" TEXT," + // 1: code
                "\"M_UID\" TEXT," + // 2: uid
                "\"M_VERSION\" INTEGER NOT NULL ," + // 3: version
                "\"M_DATA\" TEXT);"); // 4: data
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"STATISTIC_ITEM\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, StatisticItem entity) {
        // Clearing first matters because null strings are skipped below. Without it, a reused
        // statement would keep the previous entity's values in those slots instead of writing
        // NULL.
        stmt.clearBindings();
 
        // Bind indexes are 1-based: 1 is time, 2 code, 3 uid, 4 version, 5 data.
        stmt.bindLong(1, entity.getTime());
 
        String code = entity.getCode();
        if (code != null) {
            stmt.bindString(2, code);
        }
 
        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(3, uid);
        }
        stmt.bindLong(4, entity.getVersion());
 
        String data = entity.getData();
        if (data != null) {
            stmt.bindString(5, data);
        }
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, StatisticItem entity) {
        // Same binding as the DatabaseStatement overload, for the plain SQLiteStatement path.
        stmt.clearBindings();
 
        stmt.bindLong(1, entity.getTime());
 
        String code = entity.getCode();
        if (code != null) {
            stmt.bindString(2, code);
        }
 
        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(3, uid);
        }
        stmt.bindLong(4, entity.getVersion());
 
        String data = entity.getData();
        if (data != null) {
            stmt.bindString(5, data);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first selected column, the time stored in "_id".
        return cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public StatisticItem readEntity(Cursor cursor, int offset) {
        // Text columns are checked with isNull so a stored NULL comes back as null rather than an
        // empty string. Version and time are NOT NULL columns and are read directly.
        StatisticItem entity = new StatisticItem( //
            cursor.getLong(offset + 0), // time
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // code
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // uid
            cursor.getInt(offset + 3), // version
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // data
        );
        return entity;
    }
    
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, StatisticItem entity, int offset) {
        // Fills an existing entity in place, using the same offsets as the constructing overload.
        entity.setTime(cursor.getLong(offset + 0));
        entity.setCode(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUid(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setVersion(cursor.getInt(offset + 3));
        entity.setData(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
    }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(StatisticItem entity, long rowId) {
        // "_id" is an INTEGER PRIMARY KEY, so SQLite's rowid is that column. When the time was
        // supplied, rowId equals it and this leaves the value unchanged.
        entity.setTime(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(StatisticItem entity) {
        // A null entity has no key, so the result is null rather than an exception.
        if(entity != null) {
            return entity.getTime();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(StatisticItem entity) {
        // Calling this always throws, whatever entity is passed.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO update stored rows from changed entities.
        return true;
    }
    
}
