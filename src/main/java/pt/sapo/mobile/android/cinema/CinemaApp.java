/*
 * Application class that, once Android creates it, builds the app-wide services and hands them out
 * through static getters. onCreate stores the instance in a static field before init() runs, and
 * the getters read that field, so they work only after onCreate. It also keeps the user's chosen
 * location id in preferences and, when that id changes, clears the local database tables.
 */
package pt.sapo.mobile.android.cinema;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.util.Locale;

import org.codehaus.jackson.map.ObjectMapper;

import pt.sapo.mobile.android.cinema.cache.CacheManager;
import pt.sapo.mobile.android.cinema.db.src_gen.DaoMaster;
import pt.sapo.mobile.android.cinema.db.src_gen.DaoSession;
import pt.sapo.mobile.android.cinema.services.CinemaImageLoader;
import pt.sapo.mobile.android.sapokit.ads.promotions.application.AutoPromotionAdsApplication;
import pt.sapo.mobile.android.sapokit.annotation.UserAgentGlobal;
import pt.sapo.mobile.android.sapokit.common.Log;

public class CinemaApp extends AutoPromotionAdsApplication {
    public static final String TAG = "Cinema";
    public static final String LOCALATION_CHOICES_ID_KEY = "localeId";
    /**
     * Set in onCreate and null until then, so getAppResources and the location methods throw a
     * NullPointerException if called earlier.
     */
    private static CinemaApp mInstance;
    private DaoSession mDaoSession;
    private ObjectMapper mObjectMapper;
    private RequestQueue mRequestQueue;
    private CinemaImageLoader mImageLoader;
    private CacheManager mCacheManager;

    // Database and cache names
    private static final String CINEMA_DB = "cinema-db";
    private static final String CINEMA_CACHE = "cinema-cache";

    private static CinemaApp get() {
        return mInstance;
    }

    public static Resources getAppResources() {
        return mInstance.getResources();
    }

    @Override
    @UserAgentGlobal
    public void onCreate() {
        super.onCreate();

        Log.configFromContext(getApplicationContext());
        // Assigned before init() so any static getter used while the services are being built
        // already finds this instance.
        mInstance = this;
        init();
    }

    private void init() {
        mObjectMapper = new ObjectMapper();
        final DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(this, CinemaApp.CINEMA_DB, null);
        // Opens the "cinema-db" SQLite database, creating it if needed, during startup; the DAO
        // session below wraps this one connection.
        final SQLiteDatabase db = helper.getWritableDatabase();
        // Sets the locale SQLite uses for LOCALIZED collation to Portuguese (Portugal).
        db.setLocale(new Locale("pt", "PT"));
        DaoMaster daoMaster = new DaoMaster(db);
        mDaoSession = daoMaster.newSession();
        mCacheManager = new CacheManager(this, CINEMA_CACHE);
        mRequestQueue = Volley.newRequestQueue(this);
        // The image loader takes the request queue and the cache manager, so both must be created
        // before this line.
        mImageLoader = new CinemaImageLoader(mRequestQueue, mCacheManager);
        mImageLoader.setBatchedResponseDelay(0);
    }

    public static DaoSession getDaoSession() {
        // The assert only fires when assertions are enabled; otherwise a missing instance shows up
        // as a NullPointerException on the next line.
        assert mInstance != null;
        return get().mDaoSession;
    }

    public static ObjectMapper getObjectMapper() {
        assert mInstance != null;
        return get().mObjectMapper;
    }

    public static CacheManager getCacheManager() {
        assert mInstance != null;
        return get().mCacheManager;
    }

    public static RequestQueue getRequestQueue() {
        assert mInstance != null;
        return get().mRequestQueue;
    }

    public static CinemaImageLoader getImageLoader() {
        assert mInstance != null;
        return get().mImageLoader;
    }

    public static Context getAppContext() {
        assert mInstance != null;
        return get().getApplicationContext();
    }

    public static String getActiveLocationChoices() {
        // Uses the preferences file named after the package; returns null when no location has
        // been chosen yet.
        final SharedPreferences sharedPreferences = mInstance.getSharedPreferences(mInstance.getPackageName(), MODE_PRIVATE);
        return sharedPreferences.getString(LOCALATION_CHOICES_ID_KEY, null);
    }

    public static void setActiveLocationChoices(String id) {
        final SharedPreferences sharedPreferences = mInstance.getSharedPreferences(mInstance.getPackageName(), MODE_PRIVATE);
        final SharedPreferences.Editor edit = sharedPreferences.edit();

        // Changing location deletes every row in these DAO tables, so data stored for the old
        // location is not shown; the new id is saved only after the deletes.
        final DaoSession session = CinemaApp.getDaoSession();
        session.getContributorDao().deleteAll();
        session.getMovieDao().deleteAll();
        session.getMovieAltVersionDao().deleteAll();
        session.getMovieContributionDao().deleteAll();
        session.getMoviePosterDao().deleteAll();
        session.getMovieSynopsisDao().deleteAll();
        session.getMovieTheaterDao().deleteAll();
        session.getSessionDao().deleteAll();
        session.getTheaterDao().deleteAll();
        session.getTTLDao().deleteAll();

        edit.putString(LOCALATION_CHOICES_ID_KEY, id);
        // apply() writes asynchronously, so the new id is visible in memory at once but may reach
        // disk later.
        edit.apply();
    }
}
