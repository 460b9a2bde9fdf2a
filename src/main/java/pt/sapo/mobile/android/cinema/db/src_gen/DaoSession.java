/*
 * Builds the greenDAO session for ten entity types over one SQLiteDatabase. The constructor clones
 * each DAO's config from the shared map, gives the clone an identity scope of the requested type,
 * creates the DAO on that config with this session, and registers the DAO under its entity class.
 * The getters hand out those same DAO instances, and clear empties the identity scopes those DAOs
 * keep entities in.
 */
package pt.sapo.mobile.android.cinema.db.src_gen;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    /**
     * Each config is this session's own clone, so the identity scope set up on it belongs only to
     * this session and its DAO.
     */
    private final DaoConfig tTLDaoConfig;
    private final DaoConfig movieDaoConfig;
    private final DaoConfig contributorDaoConfig;
    private final DaoConfig theaterDaoConfig;
    private final DaoConfig sessionDaoConfig;
    private final DaoConfig movieContributionDaoConfig;
    private final DaoConfig moviePosterDaoConfig;
    private final DaoConfig movieTheaterDaoConfig;
    private final DaoConfig movieSynopsisDaoConfig;
    private final DaoConfig movieAltVersionDaoConfig;

    /**
     * Each DAO is created once in the constructor and then returned unchanged by its getter.
     */
    private final TTLDao tTLDao;
    private final MovieDao movieDao;
    private final ContributorDao contributorDao;
    private final TheaterDao theaterDao;
    private final SessionDao sessionDao;
    private final MovieContributionDao movieContributionDao;
    private final MoviePosterDao moviePosterDao;
    private final MovieTheaterDao movieTheaterDao;
    private final MovieSynopsisDao movieSynopsisDao;
    private final MovieAltVersionDao movieAltVersionDao;

    /**
     * Precondition: daoConfigMap must hold a config for every one of the ten DAO classes, because
     * a missing entry yields null and the clone call on it throws. The type argument picks the
     * identity scope kind applied to all ten configs.
     */
    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The clone is taken before initIdentityScope, so the scope is set on this copy and not on
        // the config kept in the shared map.
        tTLDaoConfig = daoConfigMap.get(TTLDao.class).clone();
        tTLDaoConfig.initIdentityScope(type);

        movieDaoConfig = daoConfigMap.get(MovieDao.class).clone();
        movieDaoConfig.initIdentityScope(type);

        contributorDaoConfig = daoConfigMap.get(ContributorDao.class).clone();
        contributorDaoConfig.initIdentityScope(type);

        theaterDaoConfig = daoConfigMap.get(TheaterDao.class).clone();
        theaterDaoConfig.initIdentityScope(type);

        sessionDaoConfig = daoConfigMap.get(SessionDao.class).clone();
        sessionDaoConfig.initIdentityScope(type);

        movieContributionDaoConfig = daoConfigMap.get(MovieContributionDao.class).clone();
        movieContributionDaoConfig.initIdentityScope(type);

        moviePosterDaoConfig = daoConfigMap.get(MoviePosterDao.class).clone();
        moviePosterDaoConfig.initIdentityScope(type);

        movieTheaterDaoConfig = daoConfigMap.get(MovieTheaterDao.class).clone();
        movieTheaterDaoConfig.initIdentityScope(type);

        movieSynopsisDaoConfig = daoConfigMap.get(MovieSynopsisDao.class).clone();
        movieSynopsisDaoConfig.initIdentityScope(type);

        movieAltVersionDaoConfig = daoConfigMap.get(MovieAltVersionDao.class).clone();
        movieAltVersionDaoConfig.initIdentityScope(type);

        // The DAOs are built only after every config has its scope, because each DAO takes its
        // config as it stands here.
        tTLDao = new TTLDao(tTLDaoConfig, this);
        movieDao = new MovieDao(movieDaoConfig, this);
        contributorDao = new ContributorDao(contributorDaoConfig, this);
        theaterDao = new TheaterDao(theaterDaoConfig, this);
        sessionDao = new SessionDao(sessionDaoConfig, this);
        movieContributionDao = new MovieContributionDao(movieContributionDaoConfig, this);
        moviePosterDao = new MoviePosterDao(moviePosterDaoConfig, this);
        movieTheaterDao = new MovieTheaterDao(movieTheaterDaoConfig, this);
        movieSynopsisDao = new MovieSynopsisDao(movieSynopsisDaoConfig, this);
        movieAltVersionDao = new MovieAltVersionDao(movieAltVersionDaoConfig, this);

        // Registering each DAO under its entity class lets the generic AbstractDaoSession methods
        // find the right DAO from an entity object's class.
        registerDao(TTL.class, tTLDao);
        registerDao(Movie.class, movieDao);
        registerDao(Contributor.class, contributorDao);
        registerDao(Theater.class, theaterDao);
        registerDao(Session.class, sessionDao);
        registerDao(MovieContribution.class, movieContributionDao);
        registerDao(MoviePoster.class, moviePosterDao);
        registerDao(MovieTheater.class, movieTheaterDao);
        registerDao(MovieSynopsis.class, movieSynopsisDao);
        registerDao(MovieAltVersion.class, movieAltVersionDao);
    }
    
    /**
     * Only the cached entity objects in each identity scope are dropped; rows in the database
     * stay, so later loads read them back from SQLite as new objects.
     */
    public void clear() {
        tTLDaoConfig.getIdentityScope().clear();
        movieDaoConfig.getIdentityScope().clear();
        contributorDaoConfig.getIdentityScope().clear();
        theaterDaoConfig.getIdentityScope().clear();
        sessionDaoConfig.getIdentityScope().clear();
        movieContributionDaoConfig.getIdentityScope().clear();
        moviePosterDaoConfig.getIdentityScope().clear();
        movieTheaterDaoConfig.getIdentityScope().clear();
        movieSynopsisDaoConfig.getIdentityScope().clear();
        movieAltVersionDaoConfig.getIdentityScope().clear();
    }

    /**
     * Every getter returns the one DAO created in the constructor, so repeated calls share its
     * identity scope.
     */
    public TTLDao getTTLDao() {
        return tTLDao;
    }

    public MovieDao getMovieDao() {
        return movieDao;
    }

    public ContributorDao getContributorDao() {
        return contributorDao;
    }

    public TheaterDao getTheaterDao() {
        return theaterDao;
    }

    public SessionDao getSessionDao() {
        return sessionDao;
    }

    public MovieContributionDao getMovieContributionDao() {
        return movieContributionDao;
    }

    public MoviePosterDao getMoviePosterDao() {
        return moviePosterDao;
    }

    public MovieTheaterDao getMovieTheaterDao() {
        return movieTheaterDao;
    }

    public MovieSynopsisDao getMovieSynopsisDao() {
        return movieSynopsisDao;
    }

    public MovieAltVersionDao getMovieAltVersionDao() {
        return movieAltVersionDao;
    }

}
