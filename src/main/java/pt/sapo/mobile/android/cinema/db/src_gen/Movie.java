/*
 * Holds one movie row as seventeen nullable fields, each a wrapper type or Date, so a SQL NULL
 * column can be kept as null rather than as zero or false. MovieDao fills it either through the
 * full constructor, whose argument order matches the column order, or through the setters on an
 * existing instance. When binding a statement, MovieDao reads it back through the getters. The id
 * is null for an object not yet stored and is set from the row id after insert.
 */
package pt.sapo.mobile.android.cinema.db.src_gen;

/**
 * Row of table MOVIE.
 */
public class Movie {

    /**
     * Key of the row; when it is null on insert, the database assigns one and MovieDao copies it
     * back with setId.
     */
    private Long id;
    private String title;
    private String altTitle;
    /**
     * Written with bindDouble and read with getFloat, so the value is widened to double on the way
     * in and narrowed back to float on the way out.
     */
    private Float rating;
    private Integer runtime;
    private String url;
    private String version;
    /**
     * Stored as a plain INTEGER column; MovieDao only copies the number and does not load another
     * Movie object for it.
     */
    private Long mainVersionId;
    /**
     * Written as 1 or 0 and read back as true for any nonzero value, so null, true and false all
     * survive a round trip.
     */
    private Boolean isMainVersion;
    private String genre;
    private String posterURL;
    private String productionCountry;
    /**
     * Stored as Date.getTime() milliseconds in an INTEGER column and rebuilt with new Date(millis)
     * on read.
     */
    private java.util.Date releaseDate;
    private String ageRating;
    private String trailerURl;
    private Boolean hasSessions;
    private Float topBoxOfficeValue;

    public Movie() {
    }

    public Movie(Long id) {
        this.id = id;
    }

    /**
     * Arguments follow the column order, ordinal 0 through 16; MovieDao.readEntity passes values
     * by position, so reordering parameters here would silently swap fields of the same type.
     */
    public Movie(Long id, String title, String altTitle, Float rating, Integer runtime, String url, String version, Long mainVersionId, Boolean isMainVersion, String genre, String posterURL, String productionCountry, java.util.Date releaseDate, String ageRating, String trailerURl, Boolean hasSessions, Float topBoxOfficeValue) {
        this.id = id;
        this.title = title;
        this.altTitle = altTitle;
        this.rating = rating;
        this.runtime = runtime;
        this.url = url;
        this.version = version;
        this.mainVersionId = mainVersionId;
        this.isMainVersion = isMainVersion;
        this.genre = genre;
        this.posterURL = posterURL;
        this.productionCountry = productionCountry;
        this.releaseDate = releaseDate;
        this.ageRating = ageRating;
        this.trailerURl = trailerURl;
        this.hasSessions = hasSessions;
        this.topBoxOfficeValue = topBoxOfficeValue;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAltTitle() {
        return altTitle;
    }

    public void setAltTitle(String altTitle) {
        this.altTitle = altTitle;
    }

    public Float getRating() {
        return rating;
    }

    public void setRating(Float rating) {
        this.rating = rating;
    }

    public Integer getRuntime() {
        return runtime;
    }

    public void setRuntime(Integer runtime) {
        this.runtime = runtime;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public Long getMainVersionId() {
        return mainVersionId;
    }

    public void setMainVersionId(Long mainVersionId) {
        this.mainVersionId = mainVersionId;
    }

    public Boolean getIsMainVersion() {
        return isMainVersion;
    }

    public void setIsMainVersion(Boolean isMainVersion) {
        this.isMainVersion = isMainVersion;
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public String getPosterURL() {
        return posterURL;
    }

    public void setPosterURL(String posterURL) {
        this.posterURL = posterURL;
    }

    public String getProductionCountry() {
        return productionCountry;
    }

    public void setProductionCountry(String productionCountry) {
        this.productionCountry = productionCountry;
    }

    public java.util.Date getReleaseDate() {
        return releaseDate;
    }

    public void setReleaseDate(java.util.Date releaseDate) {
        this.releaseDate = releaseDate;
    }

    public String getAgeRating() {
        return ageRating;
    }

    public void setAgeRating(String ageRating) {
        this.ageRating = ageRating;
    }

    public String getTrailerURl() {
        return trailerURl;
    }

    public void setTrailerURl(String trailerURl) {
        this.trailerURl = trailerURl;
    }

    public Boolean getHasSessions() {
        return hasSessions;
    }

    public void setHasSessions(Boolean hasSessions) {
        this.hasSessions = hasSessions;
    }

    public Float getTopBoxOfficeValue() {
        return topBoxOfficeValue;
    }

    public void setTopBoxOfficeValue(Float topBoxOfficeValue) {
        this.topBoxOfficeValue = topBoxOfficeValue;
    }

}
