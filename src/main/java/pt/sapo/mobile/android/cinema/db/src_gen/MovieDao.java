/*
 * Maps Movie objects to a seventeen-column table and back for the base DAO, converting each Java
 * type to a SQLite storage class. Strings become TEXT, Long and Integer become INTEGER, and Float
 * becomes REAL. Boolean becomes INTEGER 1 or 0, and Date becomes INTEGER milliseconds. bindValues
 * walks the getters in column order and binds each non-null value, while readKey and both
 * readEntity methods read a cursor row at a caller-given offset and rebuild or refill a Movie.
 * createTable, Properties, bindValues and readEntity all share one column order, so adding or
 * moving a column means changing all four together.
 */
package pt.sapo.mobile.android.cinema.db.src_gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table MOVIE: maps {@link Movie} rows to and from the database.
 */
public class MovieDao extends AbstractDao<Movie, Long> {

    /**
     * createTable and dropTable write the table name as a literal, so changing this constant alone
     * does not rename the SQL table.
     */
    public static final String TABLENAME = "MOVIE";

    /**
     * Properties of entity Movie, in column order; usable in query builders and for the column
     * names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property AltTitle = new Property(2, String.class, "altTitle", false, "ALT_TITLE");
        public final static Property Rating = new Property(3, Float.class, "rating", false, "RATING");
        public final static Property Runtime = new Property(4, Integer.class, "runtime", false, "RUNTIME");
        public final static Property Url = new Property(5, String.class, "url", false, "URL");
        public final static Property Version = new Property(6, String.class, "version", false, "VERSION");
        public final static Property MainVersionId = new Property(7, Long.class, "mainVersionId", false, "MAIN_VERSION_ID");
        public final static Property IsMainVersion = new Property(8, Boolean.class, "isMainVersion", false, "IS_MAIN_VERSION");
        public final static Property Genre = new Property(9, String.class, "genre", false, "GENRE");
        public final static Property PosterURL = new Property(10, String.class, "posterURL", false, "POSTER_URL");
        public final static Property ProductionCountry = new Property(11, String.class, "productionCountry", false, "PRODUCTION_COUNTRY");
        /**
         * Declared as java.util.Date, while the column holds its getTime() value as an INTEGER.
         */
        public final static Property ReleaseDate = new Property(12, java.util.Date.class, "releaseDate", false, "RELEASE_DATE");
        public final static Property AgeRating = new Property(13, String.class, "ageRating", false, "AGE_RATING");
        /**
         * The Java property keeps the spelling trailerURl while the column is TRAILER_URL; query
         * builders use the property, and the SQL uses the column name.
         */
        public final static Property TrailerURl = new Property(14, String.class, "trailerURl", false, "TRAILER_URL");
        public final static Property HasSessions = new Property(15, Boolean.class, "hasSessions", false, "HAS_SESSIONS");
        public final static Property TopBoxOfficeValue = new Property(16, Float.class, "topBoxOfficeValue", false, "TOP_BOX_OFFICE_VALUE");
    }

    public MovieDao(DaoConfig config) {
        super(config);
    }

    public MovieDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists false the CREATE fails when MOVIE already exists; DaoMaster's
        // OpenHelper.onCreate calls it that way.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // An _id declared INTEGER PRIMARY KEY is an alias of SQLite's rowid, so an insert that
        // leaves id NULL gets the next key, and updateKeyAfterInsert receives it.
        db.execSQL("CREATE TABLE " + constraint + "'MOVIE' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'TITLE' TEXT," + // 1: title
                "'ALT_TITLE' TEXT," + // 2: altTitle
                "'RATING' REAL," + // 3: rating
                "'RUNTIME' INTEGER," + // 4: runtime
                "'URL' TEXT," + // 5: url
                "'VERSION' TEXT," + // 6: version
                "'MAIN_VERSION_ID' INTEGER," + // 7: mainVersionId
                "'IS_MAIN_VERSION' INTEGER," + // 8: isMainVersion
                "'GENRE' TEXT," + // 9: genre
                "'POSTER_URL' TEXT," + // 10: posterURL
                "'PRODUCTION_COUNTRY' TEXT," + // 11: productionCountry
                "'RELEASE_DATE' INTEGER," + // 12: releaseDate
                "'AGE_RATING' TEXT," + // 13: ageRating
                "'TRAILER_URL' TEXT," + // 14: trailerURl
                "'HAS_SESSIONS' INTEGER," + // 15: hasSessions
                "'TOP_BOX_OFFICE_VALUE' REAL);"); // 16: topBoxOfficeValue
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'MOVIE'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Movie entity) {
        // Resets all seventeen parameters to NULL, so each field that is null on this entity is
        // stored as NULL and not as a leftover value from the previous entity bound to this
        // statement.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // Parameter index is ordinal + 1: id at ordinal 0 binds to 1, and topBoxOfficeValue at
            // ordinal 16 binds to 17.
            stmt.bindLong(1, id);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }

        String altTitle = entity.getAltTitle();
        if (altTitle != null) {
            stmt.bindString(3, altTitle);
        }

        Float rating = entity.getRating();
        if (rating != null) {
            // Float is widened to double: 7.5f binds as exactly 7.5, while 7.1f binds as the
            // nearest double of that float, which getFloat reads back as 7.1f.
            stmt.bindDouble(4, rating);
        }

        Integer runtime = entity.getRuntime();
        if (runtime != null) {
            stmt.bindLong(5, runtime);
        }

        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(6, url);
        }

        String version = entity.getVersion();
        if (version != null) {
            stmt.bindString(7, version);
        }

        Long mainVersionId = entity.getMainVersionId();
        if (mainVersionId != null) {
            stmt.bindLong(8, mainVersionId);
        }

        Boolean isMainVersion = entity.getIsMainVersion();
        if (isMainVersion != null) {
            // Booleans map to 1 for true and 0 for false, and null leaves the column NULL, so all
            // three states are kept.
            stmt.bindLong(9, isMainVersion ? 1L : 0L);
        }

        String genre = entity.getGenre();
        if (genre != null) {
            stmt.bindString(10, genre);
        }

        String posterURL = entity.getPosterURL();
        if (posterURL != null) {
            stmt.bindString(11, posterURL);
        }

        String productionCountry = entity.getProductionCountry();
        if (productionCountry != null) {
            stmt.bindString(12, productionCountry);
        }

        java.util.Date releaseDate = entity.getReleaseDate();
        if (releaseDate != null) {
            // Dates are stored as getTime() milliseconds since the epoch; readEntity rebuilds an
            // equal Date from the same number.
            stmt.bindLong(13, releaseDate.getTime());
        }

        String ageRating = entity.getAgeRating();
        if (ageRating != null) {
            stmt.bindString(14, ageRating);
        }

        String trailerURl = entity.getTrailerURl();
        if (trailerURl != null) {
            stmt.bindString(15, trailerURl);
        }

        Boolean hasSessions = entity.getHasSessions();
        if (hasSessions != null) {
            stmt.bindLong(16, hasSessions ? 1L : 0L);
        }

        Float topBoxOfficeValue = entity.getTopBoxOfficeValue();
        if (topBoxOfficeValue != null) {
            stmt.bindDouble(17, topBoxOfficeValue);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Only the key column is read, at offset + 0, so the key is available without building a
        // whole Movie.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Movie readEntity(Cursor cursor, int offset) {
        // Arguments go by position to the seventeen-argument constructor, so their order must
        // match its parameter list as well as the column order. Each isNull check turns a NULL
        // column into null instead of 0, 0.0 or false.
        Movie entity = new Movie( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // altTitle
            cursor.isNull(offset + 3) ? null : cursor.getFloat(offset + 3), // rating
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // runtime
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // url
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // version
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // mainVersionId
            cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0, // isMainVersion
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // genre
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // posterURL
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // productionCountry
            cursor.isNull(offset + 12) ? null : new java.util.Date(cursor.getLong(offset + 12)), // releaseDate
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // ageRating
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // trailerURl
            cursor.isNull(offset + 15) ? null : cursor.getShort(offset + 15) != 0, // hasSessions
            cursor.isNull(offset + 16) ? null : cursor.getFloat(offset + 16) // topBoxOfficeValue
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Movie entity, int offset) {
        // Refills an existing Movie in place; all seventeen setters run, so a NULL column resets
        // its field to null rather than keeping the old value.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAltTitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setRating(cursor.isNull(offset + 3) ? null : cursor.getFloat(offset + 3));
        entity.setRuntime(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setUrl(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setVersion(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setMainVersionId(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        // getShort(...) != 0 reads any nonzero value as true, so a stored 1 gives true, 0 gives
        // false and NULL gives null.
        entity.setIsMainVersion(cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0);
        entity.setGenre(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setPosterURL(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setProductionCountry(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        // new Date(getLong) undoes the getTime() in bindValues: a stored 1000 becomes a Date 1000
        // ms after the epoch.
        entity.setReleaseDate(cursor.isNull(offset + 12) ? null : new java.util.Date(cursor.getLong(offset + 12)));
        entity.setAgeRating(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setTrailerURl(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setHasSessions(cursor.isNull(offset + 15) ? null : cursor.getShort(offset + 15) != 0);
        entity.setTopBoxOfficeValue(cursor.isNull(offset + 16) ? null : cursor.getFloat(offset + 16));
     }

    @Override
    protected Long updateKeyAfterInsert(Movie entity, long rowId) {
        // rowId is what SQLite returned for the insert; because _id aliases the rowid, it equals
        // the new key, and the entity now carries it for later update or delete calls.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Movie entity) {
        // Null both for a null entity and for a Movie not yet inserted, whose id is still null.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Reports Movie as updateable to the base DAO; Movie has a setter for each of its fields,
        // which readEntity(cursor, entity, offset) and updateKeyAfterInsert use.
        return true;
    }

}
