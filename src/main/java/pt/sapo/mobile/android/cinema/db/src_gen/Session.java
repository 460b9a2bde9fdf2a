/*
 * Plain data holder for one SESSION row: a time plus the movie and theater ids it refers to, and a
 * database-assigned id; every field is nullable.
 */
package pt.sapo.mobile.android.cinema.db.src_gen;

/**
 * Row of table SESSION.
 * The id is left null for a new row and assigned by the database on insert.
 */
public class Session {

    private Long id;
    /**
     * SessionDao persists this as epoch milliseconds in an INTEGER column, so it keeps millisecond
     * precision.
     */
    private java.util.Date time;
    private Long movieId;
    private Long theaterId;

    public Session() {
    }

    public Session(Long id) {
        this.id = id;
    }

    /**
     * The argument order, id, time, movieId, theaterId, matches SessionDao's column order.
     */
    public Session(Long id, java.util.Date time, Long movieId, Long theaterId) {
        this.id = id;
        this.time = time;
        this.movieId = movieId;
        this.theaterId = theaterId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public java.util.Date getTime() {
        return time;
    }

    public void setTime(java.util.Date time) {
        this.time = time;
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

}
