/*
 * Maps MovieAltVersion objects to a three-column table and back for the base DAO. bindValues
 * writes the fields into a prepared statement, readKey and the readEntity pair read a cursor row,
 * and updateKeyAfterInsert writes the database row id back into the entity. Every method relies on
 * the same column order, id, VERSION_NAME, MOVIE_ID, which must stay aligned with createTable and
 * the Properties ordinals.
 */
package pt.sapo.mobile.android.cinema.db.src_gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table MOVIE_ALT_VERSION: maps {@link MovieAltVersion} rows to and from the database.
 */
public class MovieAltVersionDao extends AbstractDao<MovieAltVersion, Long> {

    public static final String TABLENAME = "MOVIE_ALT_VERSION";

    /**
     * Properties of entity MovieAltVersion, in column order; usable in query builders and for the column
     * names.
     */
    public static class Properties {
        /**
         * The true flag marks the primary key; _id is the column name Android cursor adapters
         * expect for a row id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property VersionName = new Property(1, String.class, "versionName", false, "VERSION_NAME");
        public final static Property MovieId = new Property(2, Long.class, "movieId", false, "MOVIE_ID");
    }

    public MovieAltVersionDao(DaoConfig config) {
        super(config);
    }

    public MovieAltVersionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // An _id declared INTEGER PRIMARY KEY is an alias of SQLite's rowid, so inserting a null
        // id lets SQLite pick the next free key.
        db.execSQL("CREATE TABLE " + constraint + "'MOVIE_ALT_VERSION' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'VERSION_NAME' TEXT," + // 1: versionName
                "'MOVIE_ID' INTEGER);"); // 2: movieId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'MOVIE_ALT_VERSION'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, MovieAltVersion entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // Statement parameters are 1-based while Property ordinals and cursor offsets are
            // 0-based, so ordinal 0 binds at index 1 and ordinal 2 (movieId) at index 3.
            stmt.bindLong(1, id);
        }

        String versionName = entity.getVersionName();
        if (versionName != null) {
            stmt.bindString(2, versionName);
        }

        Long movieId = entity.getMovieId();
        if (movieId != null) {
            stmt.bindLong(3, movieId);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public MovieAltVersion readEntity(Cursor cursor, int offset) {
        // Each column is checked with isNull first because getLong on a NULL column returns 0,
        // which would turn a missing key or movie id into 0.
        MovieAltVersion entity = new MovieAltVersion( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // versionName
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2) // movieId
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, MovieAltVersion entity, int offset) {
        // Overwrites every field of the existing instance, including those whose columns are NULL,
        // which are set back to null.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setVersionName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setMovieId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
     }

    @Override
    protected Long updateKeyAfterInsert(MovieAltVersion entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(MovieAltVersion entity) {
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
