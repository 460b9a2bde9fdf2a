/*
 * Maps Theater objects to rows of the SQLite THEATER table and back for greenDAO's AbstractDao,
 * keyed by the Long id stored in "_id". Properties, the CREATE TABLE statement, bindValues and
 * both readEntity methods all list the same twelve columns in the same order, and each relies on
 * that order: ordinal N is bind position N+1 and cursor column offset+N. Adding, removing or
 * reordering a column means changing all of these together. On insert, greenDAO hands back
 * SQLite's row id through updateKeyAfterInsert, which is how a Theater saved with a null id gets
 * one.
 */
package pt.sapo.mobile.android.cinema.db.src_gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table THEATER: maps {@link Theater} rows to and from the database.
 */
public class TheaterDao extends AbstractDao<Theater, Long> {

    /**
     * createTable and dropTable spell the table name as a literal instead of using this constant,
     * so a rename has to change all three.
     */
    public static final String TABLENAME = "THEATER";

    /**
     * Properties of entity Theater, in column order; usable in query builders and for the column
     * names.
     */
    public static class Properties {
        /**
         * The true flag marks the primary key, and "_id" is the column name it maps to; ordinal 0
         * is cursor column offset+0 and bind position 1.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property ContactEmail = new Property(2, String.class, "contactEmail", false, "CONTACT_EMAIL");
        public final static Property ContactPhone = new Property(3, String.class, "contactPhone", false, "CONTACT_PHONE");
        public final static Property ContactSite = new Property(4, String.class, "contactSite", false, "CONTACT_SITE");
        public final static Property Address = new Property(5, String.class, "address", false, "ADDRESS");
        public final static Property Latitude = new Property(6, Double.class, "latitude", false, "LATITUDE");
        public final static Property Longitude = new Property(7, Double.class, "longitude", false, "LONGITUDE");
        public final static Property MoviePlaying1 = new Property(8, Long.class, "moviePlaying1", false, "MOVIE_PLAYING1");
        public final static Property MoviePlaying2 = new Property(9, Long.class, "moviePlaying2", false, "MOVIE_PLAYING2");
        public final static Property MoviePlaying3 = new Property(10, Long.class, "moviePlaying3", false, "MOVIE_PLAYING3");
        /**
         * The Integer count is stored as SQLite INTEGER and bound through bindLong, widened to
         * long.
         */
        public final static Property MovieCount = new Property(11, Integer.class, "movieCount", false, "MOVIE_COUNT");
    }

    public TheaterDao(DaoConfig config) {
        super(config);
    }

    public TheaterDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists false, SQLite fails the statement when the table already exists; with
        // true, the call does nothing in that case.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // An "INTEGER PRIMARY KEY" column is SQLite's alias for the rowid, so inserting a row
        // whose id is unbound (NULL) lets SQLite pick the key.
        db.execSQL("CREATE TABLE " + constraint + "'THEATER' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'NAME' TEXT," + // 1: name
                "'CONTACT_EMAIL' TEXT," + // 2: contactEmail
                "'CONTACT_PHONE' TEXT," + // 3: contactPhone
                "'CONTACT_SITE' TEXT," + // 4: contactSite
                "'ADDRESS' TEXT," + // 5: address
                "'LATITUDE' REAL," + // 6: latitude
                "'LONGITUDE' REAL," + // 7: longitude
                "'MOVIE_PLAYING1' INTEGER," + // 8: moviePlaying1
                "'MOVIE_PLAYING2' INTEGER," + // 9: moviePlaying2
                "'MOVIE_PLAYING3' INTEGER," + // 10: moviePlaying3
                "'MOVIE_COUNT' INTEGER);"); // 11: movieCount
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'THEATER'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Theater entity) {
        // Null fields are skipped rather than bound, so clearing first is what makes them NULL in
        // the row; without it a reused statement would keep the previous entity's value at that
        // position.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // Bind positions are 1-based, so each one is the column ordinal plus one: id (0) binds
            // at 1, movieCount (11) at 12.
            stmt.bindLong(1, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        String contactEmail = entity.getContactEmail();
        if (contactEmail != null) {
            stmt.bindString(3, contactEmail);
        }

        String contactPhone = entity.getContactPhone();
        if (contactPhone != null) {
            stmt.bindString(4, contactPhone);
        }

        String contactSite = entity.getContactSite();
        if (contactSite != null) {
            stmt.bindString(5, contactSite);
        }

        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(6, address);
        }

        Double latitude = entity.getLatitude();
        if (latitude != null) {
            stmt.bindDouble(7, latitude);
        }

        Double longitude = entity.getLongitude();
        if (longitude != null) {
            stmt.bindDouble(8, longitude);
        }

        Long moviePlaying1 = entity.getMoviePlaying1();
        if (moviePlaying1 != null) {
            stmt.bindLong(9, moviePlaying1);
        }

        Long moviePlaying2 = entity.getMoviePlaying2();
        if (moviePlaying2 != null) {
            stmt.bindLong(10, moviePlaying2);
        }

        Long moviePlaying3 = entity.getMoviePlaying3();
        if (moviePlaying3 != null) {
            stmt.bindLong(11, moviePlaying3);
        }

        Integer movieCount = entity.getMovieCount();
        if (movieCount != null) {
            // The Integer is unboxed and widened to long; SQLite INTEGER has no separate 32-bit
            // binding.
            stmt.bindLong(12, movieCount);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the index of this entity's first column in the cursor, so the key is read at
        // offset+0; a NULL _id yields a null key rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Theater readEntity(Cursor cursor, int offset) {
        // Arguments must follow the order of Theater's constructor; with offset 3, for example,
        // name comes from cursor column 4 and movieCount from column 14.
        Theater entity = new Theater( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // contactEmail
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // contactPhone
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // contactSite
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // address
            cursor.isNull(offset + 6) ? null : cursor.getDouble(offset + 6), // latitude
            cursor.isNull(offset + 7) ? null : cursor.getDouble(offset + 7), // longitude
            cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8), // moviePlaying1
            cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9), // moviePlaying2
            cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10), // moviePlaying3
            cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11) // movieCount
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Theater entity, int offset) {
        // Refreshes an existing instance in place: every field is overwritten, and a NULL column
        // sets its field to null rather than leaving the old value.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setContactEmail(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setContactPhone(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setContactSite(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setAddress(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setLatitude(cursor.isNull(offset + 6) ? null : cursor.getDouble(offset + 6));
        entity.setLongitude(cursor.isNull(offset + 7) ? null : cursor.getDouble(offset + 7));
        entity.setMoviePlaying1(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
        entity.setMoviePlaying2(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
        entity.setMoviePlaying3(cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10));
        entity.setMovieCount(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
     }

    @Override
    protected Long updateKeyAfterInsert(Theater entity, long rowId) {
        // Writes the row id SQLite assigned back into the entity, so a Theater inserted with a
        // null id holds its new key afterwards.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Theater entity) {
        // A null entity yields a null key instead of throwing.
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
