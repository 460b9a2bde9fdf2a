/*
 * Maps MovieContribution link rows to a four-column table and back for the base DAO, using one
 * column order throughout. The columns id, CONTRIBUTOR_ID, MOVIE_ID and ROLE_ID sit at Property
 * ordinals 0 to 3, statement indexes 1 to 4 and cursor offsets offset+0 to offset+3. bindValues
 * prepares inserts and updates, and readKey and readEntity decode query results.
 * updateKeyAfterInsert stores the new row id in the entity, so later updates and deletes can find
 * the row by key.
 */
package pt.sapo.mobile.android.cinema.db.src_gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table MOVIE_CONTRIBUTION: maps {@link MovieContribution} rows to and from the database.
 */
public class MovieContributionDao extends AbstractDao<MovieContribution, Long> {

    public static final String TABLENAME = "MOVIE_CONTRIBUTION";

    /**
     * Properties of entity MovieContribution, in column order; usable in query builders and for the column
     * names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ContributorId = new Property(1, Long.class, "contributorId", false, "CONTRIBUTOR_ID");
        public final static Property MovieId = new Property(2, Long.class, "movieId", false, "MOVIE_ID");
        public final static Property RoleId = new Property(3, Integer.class, "roleId", false, "ROLE_ID");
    }

    public MovieContributionDao(DaoConfig config) {
        super(config);
    }

    public MovieContributionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'MOVIE_CONTRIBUTION' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'CONTRIBUTOR_ID' INTEGER," + // 1: contributorId
                "'MOVIE_ID' INTEGER," + // 2: movieId
                "'ROLE_ID' INTEGER);"); // 3: roleId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'MOVIE_CONTRIBUTION'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, MovieContribution entity) {
        stmt.clearBindings();

        // A new link is passed with a null id, so parameter 1 stays NULL after clearBindings and
        // SQLite assigns the AUTOINCREMENT value.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Long contributorId = entity.getContributorId();
        if (contributorId != null) {
            stmt.bindLong(2, contributorId);
        }

        Long movieId = entity.getMovieId();
        if (movieId != null) {
            stmt.bindLong(3, movieId);
        }

        Integer roleId = entity.getRoleId();
        if (roleId != null) {
            // The Integer role is widened to long for binding; getInt narrows it back on read,
            // which leaves any value inside int range unchanged.
            stmt.bindLong(4, roleId);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public MovieContribution readEntity(Cursor cursor, int offset) {
        MovieContribution entity = new MovieContribution( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // contributorId
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // movieId
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3) // roleId
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, MovieContribution entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setContributorId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setMovieId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setRoleId(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
     }

    @Override
    protected Long updateKeyAfterInsert(MovieContribution entity, long rowId) {
        // rowId is the value SQLite returned for the insert; with an INTEGER PRIMARY KEY it equals
        // the new _id, so the entity and the row now share the key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(MovieContribution entity) {
        // A null entity yields a null key instead of a NullPointerException, and an unsaved entity
        // also yields null because its id is null.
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
