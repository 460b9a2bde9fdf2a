/*
 * Holds one row linking a contributor to a movie with a role number. contributorId, movieId and
 * roleId are plain nullable numbers that MovieContributionDao only copies, so no Contributor or
 * Movie object is loaded through this class.
 */
package pt.sapo.mobile.android.cinema.db.src_gen;

/**
 * Row of table MOVIE_CONTRIBUTION.
 * The id is left null for a new row and assigned by the database on insert.
 */
public class MovieContribution {

    private Long id;
    private Long contributorId;
    private Long movieId;
    /**
     * Integer rather than Long: MovieContributionDao binds it with bindLong and reads it back with
     * getInt.
     */
    private Integer roleId;

    public MovieContribution() {
    }

    public MovieContribution(Long id) {
        this.id = id;
    }

    public MovieContribution(Long id, Long contributorId, Long movieId, Integer roleId) {
        this.id = id;
        this.contributorId = contributorId;
        this.movieId = movieId;
        this.roleId = roleId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getContributorId() {
        return contributorId;
    }

    public void setContributorId(Long contributorId) {
        this.contributorId = contributorId;
    }

    public Long getMovieId() {
        return movieId;
    }

    public void setMovieId(Long movieId) {
        this.movieId = movieId;
    }

    public Integer getRoleId() {
        return roleId;
    }

    public void setRoleId(Integer roleId) {
        this.roleId = roleId;
    }

}
