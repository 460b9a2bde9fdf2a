/*
 * Holds one alternate-version row: a nullable key, a version name and a movieId number that
 * MovieAltVersionDao stores as a plain INTEGER column, with null meaning the column is NULL.
 */
package pt.sapo.mobile.android.cinema.db.src_gen;

/**
 * Row of table MOVIE_ALT_VERSION.
 */
public class MovieAltVersion {

    private Long id;
    private String versionName;
    /**
     * Copied as a number only; no Movie object is loaded for it.
     */
    private Long movieId;

    public MovieAltVersion() {
    }

    public MovieAltVersion(Long id) {
        this.id = id;
    }

    public MovieAltVersion(Long id, String versionName, Long movieId) {
        this.id = id;
        this.versionName = versionName;
        this.movieId = movieId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public Long getMovieId() {
        return movieId;
    }

    public void setMovieId(Long movieId) {
        this.movieId = movieId;
    }

}
