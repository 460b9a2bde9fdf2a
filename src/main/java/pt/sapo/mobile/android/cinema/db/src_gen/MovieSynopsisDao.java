/*
 * Maps MovieSynopsis objects onto the MOVIE_SYNOPSIS SQLite table for greenDAO's AbstractDao.
 * createTable and dropTable manage the schema, and bindValues copies fields into a prepared
 * statement in the order id, MOVIE_ID, SYNOPSIS. readKey and the readEntity pair rebuild or refill
 * entities from a cursor in that same order. updateKeyAfterInsert stores the row id from an insert
 * back into the entity.
 */
package pt.sapo.mobile.android.cinema.db.src_gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table MOVIE_SYNOPSIS: maps {@link MovieSynopsis} rows to and from the database.
 */
public class MovieSynopsisDao extends AbstractDao<MovieSynopsis, Long> {

    public static final String TABLENAME = "MOVIE_SYNOPSIS";

    /**
     * Properties of entity MovieSynopsis, in column order; usable in query builders and for the column
     * names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key column, named _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property MovieId = new Property(1, Long.class, "movieId", false, "MOVIE_ID");
        public final static Property Synopsis = new Property(2, String.class, "synopsis", false, "SYNOPSIS");
    }

    public MovieSynopsisDao(DaoConfig config) {
        super(config);
    }

    public MovieSynopsisDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Unlike the other tables, _id here is INTEGER PRIMARY KEY without AUTOINCREMENT. SQLite
        // still assigns an id when none is bound, but it may reuse the id of a deleted row.
        db.execSQL("CREATE TABLE " + constraint + "'MOVIE_SYNOPSIS' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'MOVIE_ID' INTEGER," + // 1: movieId
                "'SYNOPSIS' TEXT);"); // 2: synopsis
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'MOVIE_SYNOPSIS'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, MovieSynopsis entity) {
        // Cleared first so a null field stays unbound, and SQLite stores NULL, instead of keeping
        // a value bound for an earlier entity.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // Statement indexes start at 1, one more than the Properties ordinal. An id that is
            // already set is written explicitly instead of being assigned by SQLite.
            stmt.bindLong(1, id);
        }

        Long movieId = entity.getMovieId();
        if (movieId != null) {
            stmt.bindLong(2, movieId);
        }

        String synopsis = entity.getSynopsis();
        if (synopsis != null) {
            stmt.bindString(3, synopsis);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset shifts every column read; with offset 2, for example, the key comes from column 2
        // and the synopsis from column 4.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public MovieSynopsis readEntity(Cursor cursor, int offset) {
        MovieSynopsis entity = new MovieSynopsis( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // movieId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // synopsis
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, MovieSynopsis entity, int offset) {
        // Refills an existing object instead of allocating a new one. Every field is overwritten,
        // with null where the column is NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMovieId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setSynopsis(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
     }

    @Override
    protected Long updateKeyAfterInsert(MovieSynopsis entity, long rowId) {
        // Copies the rowId returned by the insert, for example 7, into the entity so later updates
        // and deletes find the row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(MovieSynopsis entity) {
        // Returns null for a null entity and for one whose id is still unset.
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
