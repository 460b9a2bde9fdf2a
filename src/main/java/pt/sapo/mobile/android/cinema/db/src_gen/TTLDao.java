/*
 * Maps TTL objects onto the TTL SQLite table for greenDAO's AbstractDao. createTable and dropTable
 * manage the schema, bindValues copies the five fields into a prepared statement, and readKey and
 * the two readEntity methods read them back. All of them use the order id, CONTENT_URL,
 * CONTENT_LAST_UPDATED, CONTENT_URLPAGINATION_PARAMS, CONTENT_TYPE. updateKeyAfterInsert writes
 * the new row id into the entity after an insert. No field is converted: strings go to TEXT
 * columns and the Long goes to an INTEGER column as is.
 */
package pt.sapo.mobile.android.cinema.db.src_gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table TTL: maps {@link TTL} rows to and from the database.
 */
public class TTLDao extends AbstractDao<TTL, Long> {

    public static final String TABLENAME = "TTL";

    /**
     * Properties of entity TTL, in column order; usable in query builders and for the column
     * names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ContentURL = new Property(1, String.class, "contentURL", false, "CONTENT_URL");
        public final static Property ContentLastUpdated = new Property(2, Long.class, "contentLastUpdated", false, "CONTENT_LAST_UPDATED");
        /**
         * The column name runs URL and PAGINATION together as CONTENT_URLPAGINATION_PARAMS, so
         * hand-written SQL should take it from this constant rather than derive it from the field
         * name.
         */
        public final static Property ContentURLPaginationParams = new Property(3, String.class, "contentURLPaginationParams", false, "CONTENT_URLPAGINATION_PARAMS");
        public final static Property ContentType = new Property(4, String.class, "contentType", false, "CONTENT_TYPE");
    }

    public TTLDao(DaoConfig config) {
        super(config);
    }

    public TTLDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // The column order here must match the Properties ordinals, because readEntity reads by
        // position, not by name.
        db.execSQL("CREATE TABLE " + constraint + "'TTL' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'CONTENT_URL' TEXT," + // 1: contentURL
                "'CONTENT_LAST_UPDATED' INTEGER," + // 2: contentLastUpdated
                "'CONTENT_URLPAGINATION_PARAMS' TEXT," + // 3: contentURLPaginationParams
                "'CONTENT_TYPE' TEXT);"); // 4: contentType
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'TTL'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, TTL entity) {
        // Cleared so null fields stay unbound, which SQLite stores as NULL, instead of reusing the
        // previous entity's values.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String contentURL = entity.getContentURL();
        if (contentURL != null) {
            stmt.bindString(2, contentURL);
        }

        Long contentLastUpdated = entity.getContentLastUpdated();
        if (contentLastUpdated != null) {
            // Bound at index 3, which is ordinal 2 plus one; the value is written unchanged.
            stmt.bindLong(3, contentLastUpdated);
        }

        String contentURLPaginationParams = entity.getContentURLPaginationParams();
        if (contentURLPaginationParams != null) {
            stmt.bindString(4, contentURLPaginationParams);
        }

        String contentType = entity.getContentType();
        if (contentType != null) {
            stmt.bindString(5, contentType);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this table's columns begin, 0 for a query that selects only this table.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public TTL readEntity(Cursor cursor, int offset) {
        // Each column is checked for NULL first, so a NULL column becomes Java null rather than
        // whatever getLong or getString returns for NULL.
        TTL entity = new TTL( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // contentURL
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // contentLastUpdated
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // contentURLPaginationParams
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // contentType
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, TTL entity, int offset) {
        // Refills an existing object, overwriting every field, with null where the column is NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setContentURL(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setContentLastUpdated(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setContentURLPaginationParams(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setContentType(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
     }

    @Override
    protected Long updateKeyAfterInsert(TTL entity, long rowId) {
        // An insert that returns row id 5, for example, leaves entity.getId() at 5.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(TTL entity) {
        // Returns null for a null entity and for one never inserted.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Returns true because TTL has setters for every column, which updateKeyAfterInsert and
        // the in-place readEntity use.
        return true;
    }

}
