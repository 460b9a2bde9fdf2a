/*
 * Plain data holder for one synopsis row: an id, the id of the movie it belongs to and the
 * synopsis text. All fields are nullable, so database NULLs map to Java null.
 */
package pt.sapo.mobile.android.cinema.db.src_gen;

/**
 * Row of table MOVIE_SYNOPSIS.
 */
public class MovieSynopsis {

    private Long id;
    private Long movieId;
    private String synopsis;

    public MovieSynopsis() {
    }

    public MovieSynopsis(Long id) {
        this.id = id;
    }

    /**
     * The argument order matches the column order that MovieSynopsisDao.readEntity supplies.
     */
    public MovieSynopsis(Long id, Long movieId, String synopsis) {
        this.id = id;
        this.movieId = movieId;
        this.synopsis = synopsis;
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

    public String getSynopsis() {
        return synopsis;
    }

    public void setSynopsis(String synopsis) {
        this.synopsis = synopsis;
    }

}
