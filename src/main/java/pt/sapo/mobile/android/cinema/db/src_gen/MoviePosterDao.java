/*
 * Maps MoviePoster objects onto the MOVIE_POSTER SQLite table for greenDAO's AbstractDao, which
 * drives the calls. createTable and dropTable manage the schema, bindValues writes an entity's
 * fields into a prepared statement, and readKey and the readEntity methods read them back from a
 * cursor. Every mapping method uses the same five-column order: id, MOVIE_ID, URL, DIMENSION_X,
 * DIMENSION_Y. So the Properties ordinals, the CREATE TABLE column list, the bind indexes and the
 * cursor offsets must all change together. After an insert, updateKeyAfterInsert copies the new
 * row id back into the entity.
 */
package pt.sapo.mobile.android.cinema.db.src_gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table MOVIE_POSTER: maps {@link MoviePoster} rows to and from the database.
 */
public class MoviePosterDao extends AbstractDao<MoviePoster, Long> {

    public static final String TABLENAME = "MOVIE_POSTER";

    /**
     * Properties of entity MoviePoster, in column order; usable in query builders and for the column
     * names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key (the true flag), and its column is named _id rather than
         * ID, matching the name used in createTable.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property MovieId = new Property(1, Long.class, "movieId", false, "MOVIE_ID");
        public final static Property Url = new Property(2, String.class, "url", false, "URL");
        public final static Property DimensionX = new Property(3, Integer.class, "dimensionX", false, "DIMENSION_X");
        public final static Property DimensionY = new Property(4, Integer.class, "dimensionY", false, "DIMENSION_Y");
    }

    public MoviePosterDao(DaoConfig config) {
        super(config);
    }

    public MoviePosterDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS 'MOVIE_POSTER'
        // (...), so running it against an existing schema does nothing instead of raising an SQL
        // error.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'MOVIE_POSTER' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'MOVIE_ID' INTEGER," + // 1: movieId
                "'URL' TEXT," + // 2: url
                "'DIMENSION_X' INTEGER," + // 3: dimensionX
                "'DIMENSION_Y' INTEGER);"); // 4: dimensionY
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'MOVIE_POSTER'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, MoviePoster entity) {
        // Clears earlier values so a field that is null on this entity is left unbound, which
        // SQLite treats as NULL, rather than keeping a value bound for an earlier entity on the
        // same statement.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // Bind indexes are 1-based, so each one is the Properties ordinal plus one. A null id
            // stays unbound, which lets SQLite pick the row id on insert.
            stmt.bindLong(1, id);
        }

        Long movieId = entity.getMovieId();
        if (movieId != null) {
            stmt.bindLong(2, movieId);
        }

        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(3, url);
        }

        Integer dimensionX = entity.getDimensionX();
        if (dimensionX != null) {
            // The Integer is widened to long for binding, and readEntity reads it back with
            // getInt, so for example 480 round-trips as 480.
            stmt.bindLong(4, dimensionX);
        }

        Integer dimensionY = entity.getDimensionY();
        if (dimensionY != null) {
            stmt.bindLong(5, dimensionY);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor column where this table's columns begin, 0 for a plain query; with
        // offset 3, for example, the key is read from column 3.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public MoviePoster readEntity(Cursor cursor, int offset) {
        MoviePoster entity = new MoviePoster( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // movieId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // url
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // dimensionX
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4) // dimensionY
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, MoviePoster entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMovieId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setUrl(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDimensionX(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setDimensionY(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
     }

    @Override
    protected Long updateKeyAfterInsert(MoviePoster entity, long rowId) {
        // rowId is the value SQLite returned for the insert, for example 42. It becomes the
        // entity's id and is returned as its key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(MoviePoster entity) {
        // A null entity and an entity that was never inserted both yield null.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Returning true lets the base class write into existing MoviePoster objects through their
        // setters, as the in-place readEntity and updateKeyAfterInsert do.
        return true;
    }

}
