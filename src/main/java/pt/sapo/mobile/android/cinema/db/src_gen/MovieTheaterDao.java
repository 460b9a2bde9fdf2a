/*
 * Maps MovieTheater objects onto the MOVIE_THEATER SQLite table for greenDAO's AbstractDao, which
 * calls bindValues to write rows and readKey and readEntity to read them. The four columns, id,
 * MOVIE_ID, THEATER_ID and DATE, keep one order across Properties, CREATE TABLE, the bind indexes
 * and the cursor offsets. The date is the only converted field: it is written as Date.getTime()
 * and rebuilt with new Date(long).
 */
package pt.sapo.mobile.android.cinema.db.src_gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table MOVIE_THEATER: maps {@link MovieTheater} rows to and from the database.
 */
public class MovieTheaterDao extends AbstractDao<MovieTheater, Long> {

    public static final String TABLENAME = "MOVIE_THEATER";

    /**
     * Properties of entity MovieTheater, in column order; usable in query builders and for the column
     * names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property MovieId = new Property(1, Long.class, "movieId", false, "MOVIE_ID");
        public final static Property TheaterId = new Property(2, Long.class, "theaterId", false, "THEATER_ID");
        /**
         * The Java type is Date, but the column created for it is INTEGER and holds epoch
         * milliseconds.
         */
        public final static Property Date = new Property(3, java.util.Date.class, "date", false, "DATE");
    }

    public MovieTheaterDao(DaoConfig config) {
        super(config);
    }

    public MovieTheaterDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // AUTOINCREMENT makes SQLite hand out ids above any ever used in this table, so ids of
        // deleted rows are not reused.
        db.execSQL("CREATE TABLE " + constraint + "'MOVIE_THEATER' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'MOVIE_ID' INTEGER," + // 1: movieId
                "'THEATER_ID' INTEGER," + // 2: theaterId
                "'DATE' INTEGER);"); // 3: date
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'MOVIE_THEATER'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, MovieTheater entity) {
        // Clearing first means null fields stay unbound and are stored as NULL, not as a value
        // left over from an earlier entity.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Long movieId = entity.getMovieId();
        if (movieId != null) {
            stmt.bindLong(2, movieId);
        }

        Long theaterId = entity.getTheaterId();
        if (theaterId != null) {
            stmt.bindLong(3, theaterId);
        }

        java.util.Date date = entity.getDate();
        if (date != null) {
            // Stores milliseconds since the epoch, so new Date(0), for example, is stored as 0. A
            // null date leaves column 4 NULL.
            stmt.bindLong(4, date.getTime());
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this table's columns start in the cursor; with offset 0 the key is
        // column 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public MovieTheater readEntity(Cursor cursor, int offset) {
        // A NULL DATE column yields a null Date rather than the epoch start, because isNull is
        // checked before getLong.
        MovieTheater entity = new MovieTheater( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // movieId
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // theaterId
            cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)) // date
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, MovieTheater entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMovieId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setTheaterId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        // Sets the field even when the column is NULL, so a refilled object carries no stale date.
        entity.setDate(cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)));
     }

    @Override
    protected Long updateKeyAfterInsert(MovieTheater entity, long rowId) {
        // The row id from the insert, for example 15, becomes the entity's id and is returned as
        // its key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(MovieTheater entity) {
        // Returns null both for a null entity and for one not yet inserted.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Returning true tells the base class it may set fields on existing MovieTheater objects,
        // as updateKeyAfterInsert and the in-place readEntity do.
        return true;
    }

}
