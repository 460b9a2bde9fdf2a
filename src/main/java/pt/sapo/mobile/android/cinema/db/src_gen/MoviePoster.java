/*
 * Plain data holder for one poster row: an id, the id of the movie it belongs to, a URL and two
 * integer dimensions. All of these are nullable boxed types, so a database NULL can be held as
 * Java null. MoviePosterDao fills it from cursors and reads it back through the getters when
 * binding statements.
 */
package pt.sapo.mobile.android.cinema.db.src_gen;

/**
 * Row of table MOVIE_POSTER.
 * The id is left null for a new row and assigned by the database on insert.
 */
public class MoviePoster {

    /**
     * Stays null until the DAO's updateKeyAfterInsert writes in the row id returned by the insert.
     */
    private Long id;
    private Long movieId;
    private String url;
    private Integer dimensionX;
    private Integer dimensionY;

    public MoviePoster() {
    }

    public MoviePoster(Long id) {
        this.id = id;
    }

    /**
     * The argument order matches the column order that MoviePosterDao.readEntity passes in.
     */
    public MoviePoster(Long id, Long movieId, String url, Integer dimensionX, Integer dimensionY) {
        this.id = id;
        this.movieId = movieId;
        this.url = url;
        this.dimensionX = dimensionX;
        this.dimensionY = dimensionY;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getMovieId() {
        return movieId;
    }

    public void setMovieId(Long movieId) {
        this.movieId = movieId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Integer getDimensionX() {
        return dimensionX;
    }

    public void setDimensionX(Integer dimensionX) {
        this.dimensionX = dimensionX;
    }

    public Integer getDimensionY() {
        return dimensionY;
    }

    public void setDimensionY(Integer dimensionY) {
        this.dimensionY = dimensionY;
    }

}
