/*
 * Converts between Contributor objects and rows of a two-column table, supplying the pieces the
 * base DAO calls. createTable and dropTable build the schema. bindValues fills an insert or update
 * statement, and readKey and the two readEntity methods turn a cursor row back into an object.
 * updateKeyAfterInsert and getKey tie the row id to the entity. Every method shares one column
 * order: id is ordinal 0, bound at statement index 1 and read at cursor offset+0, and name is
 * ordinal 1, index 2 and offset+1.
 */
package pt.sapo.mobile.android.cinema.db.src_gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table CONTRIBUTOR: maps {@link Contributor} rows to and from the database.
 */
public class ContributorDao extends AbstractDao<Contributor, Long> {

    public static final String TABLENAME = "CONTRIBUTOR";

    /**
     * Properties of entity Contributor, in column order; usable in query builders and for the column
     * names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
    }

    public ContributorDao(DaoConfig config) {
        super(config);
    }

    public ContributorDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement does nothing when the table already exists; with
        // false it fails in that case.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'CONTRIBUTOR' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'NAME' TEXT);"); // 1: name
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'CONTRIBUTOR'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Contributor entity) {
        // Clearing first means a null id or name stays SQL NULL instead of keeping a value bound
        // for an earlier entity when the statement is reused.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this table's columns begin in the cursor row; for example, with offset
        // 3, because three other columns come first, the key is read at column 3 and the name at
        // column 4.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Contributor readEntity(Cursor cursor, int offset) {
        Contributor entity = new Contributor( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1) // name
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Contributor entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
     }

    @Override
    protected Long updateKeyAfterInsert(Contributor entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Contributor entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

}
