/*
 * Plain data holder for one MOVIE_THEATER row, tying a movie id and a theater id to a date, with a
 * database-assigned id; all fields are nullable.
 */
package pt.sapo.mobile.android.cinema.db.src_gen;

/**
 * Row of table MOVIE_THEATER.
 * The id is left null for a new row and assigned by the database on insert.
 */
public class MovieTheater {

    private Long id;
    private Long movieId;
    private Long theaterId;
    /**
     * Held here as a java.util.Date, but MovieTheaterDao stores it as milliseconds since the epoch
     * in an INTEGER column.
     */
    private java.util.Date date;

    public MovieTheater() {
    }

    public MovieTheater(Long id) {
        this.id = id;
    }

    /**
     * The argument order follows the DAO's column order.
     */
    public MovieTheater(Long id, Long movieId, Long theaterId, java.util.Date date) {
        this.id = id;
        this.movieId = movieId;
        this.theaterId = theaterId;
        this.date = date;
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

    public Long getTheaterId() {
        return theaterId;
    }

    public void setTheaterId(Long theaterId) {
        this.theaterId = theaterId;
    }

    public java.util.Date getDate() {
        return date;
    }

    public void setDate(java.util.Date date) {
        this.date = date;
    }

}
