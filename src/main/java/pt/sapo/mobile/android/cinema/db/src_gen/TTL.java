/*
 * Plain data holder for one TTL row: a content URL, a last-updated number, pagination parameters
 * and a content type string, with a database-assigned id. All fields are nullable, so database
 * NULLs come back as Java null.
 */
package pt.sapo.mobile.android.cinema.db.src_gen;

/**
 * Row of table TTL.
 * The id is left null for a new row and assigned by the database on insert.
 */
public class TTL {

    private Long id;
    private String contentURL;
    /**
     * A raw Long, not a Date. TTLDao stores and reads it unchanged, so its unit is whatever
     * callers put in.
     */
    private Long contentLastUpdated;
    private String contentURLPaginationParams;
    private String contentType;

    public TTL() {
    }

    public TTL(Long id) {
        this.id = id;
    }

    /**
     * The argument order matches TTLDao's column order. Three of the four non-id arguments are
     * Strings, so swapped arguments still compile.
     */
    public TTL(Long id, String contentURL, Long contentLastUpdated, String contentURLPaginationParams, String contentType) {
        this.id = id;
        this.contentURL = contentURL;
        this.contentLastUpdated = contentLastUpdated;
        this.contentURLPaginationParams = contentURLPaginationParams;
        this.contentType = contentType;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getContentURL() {
        return contentURL;
    }

    public void setContentURL(String contentURL) {
        this.contentURL = contentURL;
    }

    public Long getContentLastUpdated() {
        return contentLastUpdated;
    }

    public void setContentLastUpdated(Long contentLastUpdated) {
        this.contentLastUpdated = contentLastUpdated;
    }

    public String getContentURLPaginationParams() {
        return contentURLPaginationParams;
    }

    public void setContentURLPaginationParams(String contentURLPaginationParams) {
        this.contentURLPaginationParams = contentURLPaginationParams;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

}
