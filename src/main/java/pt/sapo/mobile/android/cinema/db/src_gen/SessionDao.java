/*
 * Maps Session objects onto the SESSION SQLite table for greenDAO's AbstractDao. The schema
 * methods create or drop the table, bindValues writes an entity into a prepared statement, and
 * readKey and readEntity read rows back. The column order is id, TIME, MOVIE_ID, THEATER_ID
 * everywhere. Time is the second column here, while MovieTheater puts its date last, so the bind
 * indexes and offsets differ between the two DAOs.
 */
package pt.sapo.mobile.android.cinema.db.src_gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table SESSION: maps {@link Session} rows to and from the database.
 */
public class SessionDao extends AbstractDao<Session, Long> {

    public static final String TABLENAME = "SESSION";

    /**
     * Properties of entity Session, in column order; usable in query builders and for the column
     * names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Ordinal 1, so it is bound at statement index 2 and read from cursor column offset + 1.
         */
        public final static Property Time = new Property(1, java.util.Date.class, "time", false, "TIME");
        public final static Property MovieId = new Property(2, Long.class, "movieId", false, "MOVIE_ID");
        public final static Property TheaterId = new Property(3, Long.class, "theaterId", false, "THEATER_ID");
    }

    public SessionDao(DaoConfig config) {
        super(config);
    }

    public SessionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // An empty string when ifNotExists is false, giving a plain CREATE TABLE that fails if the
        // table already exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'SESSION' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'TIME' INTEGER," + // 1: time
                "'MOVIE_ID' INTEGER," + // 2: movieId
                "'THEATER_ID' INTEGER);"); // 3: theaterId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'SESSION'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Session entity) {
        // Clears bindings so the nulls below stay unbound, and are stored as NULL, rather than
        // reusing values from a previous entity.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        java.util.Date time = entity.getTime();
        if (time != null) {
            // The Date is converted to milliseconds since the epoch; a time 90 seconds after the
            // epoch, for example, is stored as 90000.
            stmt.bindLong(2, time.getTime());
        }

        Long movieId = entity.getMovieId();
        if (movieId != null) {
            stmt.bindLong(3, movieId);
        }

        Long theaterId = entity.getTheaterId();
        if (theaterId != null) {
            stmt.bindLong(4, theaterId);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Session readEntity(Cursor cursor, int offset) {
        // Checking isNull before building a Date keeps a NULL TIME as null instead of new Date(0).
        Session entity = new Session( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : new java.util.Date(cursor.getLong(offset + 1)), // time
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // movieId
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3) // theaterId
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Session entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        // Every setter is called, so refreshing an entity also clears fields whose columns are
        // NULL.
        entity.setTime(cursor.isNull(offset + 1) ? null : new java.util.Date(cursor.getLong(offset + 1)));
        entity.setMovieId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setTheaterId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
     }

    @Override
    protected Long updateKeyAfterInsert(Session entity, long rowId) {
        // Sets the id SQLite assigned, for example 3, so the same object can be updated or deleted
        // afterwards.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Session entity) {
        // Returns null for a null entity and for one not yet inserted.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Returns true because Session has setters for all columns, which the in-place readEntity
        // and updateKeyAfterInsert need.
        return true;
    }

}
