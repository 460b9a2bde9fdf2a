/*
 * Ties the schema's DAO classes to one SQLiteDatabase. The static createAllTables and
 * dropAllTables run each DAO's table statement, and the OpenHelper subclasses hook these into
 * Android's create and upgrade callbacks. An instance registers each DAO class so that sessions
 * can be opened over the same database and config map. A typical path is to open a database
 * through an OpenHelper, wrap it in a DaoMaster, then call newSession to get the DAOs.
 */
package pt.sapo.mobile.android.cinema.db.src_gen;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of the schema: creates and drops its tables, registers every DAO class with the base
 * master and opens sessions over the database it was given.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * SQLiteOpenHelper compares this with the version stored in the database file; raising it
     * makes DevOpenHelper drop and recreate every table on the next open.
     */
    public static final int SCHEMA_VERSION = 1;

    /** Creates the underlying database tables using the DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        TTLDao.createTable(db, ifNotExists);
        MovieDao.createTable(db, ifNotExists);
        ContributorDao.createTable(db, ifNotExists);
        TheaterDao.createTable(db, ifNotExists);
        SessionDao.createTable(db, ifNotExists);
        MovieContributionDao.createTable(db, ifNotExists);
        MoviePosterDao.createTable(db, ifNotExists);
        MovieTheaterDao.createTable(db, ifNotExists);
        MovieSynopsisDao.createTable(db, ifNotExists);
        MovieAltVersionDao.createTable(db, ifNotExists);
    }

    /** Drops the underlying database tables using the DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        TTLDao.dropTable(db, ifExists);
        MovieDao.dropTable(db, ifExists);
        ContributorDao.dropTable(db, ifExists);
        TheaterDao.dropTable(db, ifExists);
        SessionDao.dropTable(db, ifExists);
        MovieContributionDao.dropTable(db, ifExists);
        MoviePosterDao.dropTable(db, ifExists);
        MovieTheaterDao.dropTable(db, ifExists);
        MovieSynopsisDao.dropTable(db, ifExists);
        MovieAltVersionDao.dropTable(db, ifExists);
    }

    /**
     * Left abstract because onUpgrade is not implemented here, so a subclass must decide how
     * stored data moves between schema versions.
     */
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("DaoMaster", "Creating tables for schema version " + SCHEMA_VERSION);
            // Android calls this when the database file has no schema version yet, so the tables
            // are created without IF NOT EXISTS.
            createAllTables(db, false);
        }
    }

    /** Drops all tables on upgrade and creates them again: the stored rows are lost. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("DaoMaster", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // IF EXISTS keeps the drop from failing on a table missing from the old schema, and
            // onCreate then rebuilds every table empty.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        // Each registration builds the config entry that newSession later hands to DaoSession; a
        // DAO class not registered here has no entry in daoConfigMap.
        registerDaoClass(TTLDao.class);
        registerDaoClass(MovieDao.class);
        registerDaoClass(ContributorDao.class);
        registerDaoClass(TheaterDao.class);
        registerDaoClass(SessionDao.class);
        registerDaoClass(MovieContributionDao.class);
        registerDaoClass(MoviePosterDao.class);
        registerDaoClass(MovieTheaterDao.class);
        registerDaoClass(MovieSynopsisDao.class);
        registerDaoClass(MovieAltVersionDao.class);
    }

    public DaoSession newSession() {
        // Uses IdentityScopeType.Session by default; newSession(type) lets the caller pick another
        // scope over the same database and DAO configs.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

}
