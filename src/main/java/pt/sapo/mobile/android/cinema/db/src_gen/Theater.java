/*
 * Plain data holder for one THEATER row: a name, contact email, phone and site, an address,
 * latitude and longitude, three moviePlaying slots and a movieCount, plus an id. Every field is a
 * nullable boxed type, so an absent value is null rather than 0 or an empty string.
 */
package pt.sapo.mobile.android.cinema.db.src_gen;

/**
 * Row of table THEATER.
 */
public class Theater {

    /**
     * Null until a value is assigned; this class never sets it on its own.
     */
    private Long id;
    private String name;
    private String contactEmail;
    private String contactPhone;
    private String contactSite;
    private String address;
    /**
     * Double rather than double, so a theater without coordinates holds null instead of 0.0.
     */
    private Double latitude;
    private Double longitude;
    /**
     * Three fixed Long slots rather than a list; nothing in this class keeps them consistent with
     * movieCount.
     */
    private Long moviePlaying1;
    private Long moviePlaying2;
    private Long moviePlaying3;
    /**
     * An independent Integer, not computed from the moviePlaying fields, so it is only as current
     * as the last setter or constructor call.
     */
    private Integer movieCount;

    public Theater() {
    }

    public Theater(Long id) {
        this.id = id;
    }

    /**
     * Arguments follow field declaration order. The five consecutive String parameters, name
     * through address, mean a swapped pair still compiles, so callers must keep the order exact.
     */
    public Theater(Long id, String name, String contactEmail, String contactPhone, String contactSite, String address, Double latitude, Double longitude, Long moviePlaying1, Long moviePlaying2, Long moviePlaying3, Integer movieCount) {
        this.id = id;
        this.name = name;
        this.contactEmail = contactEmail;
        this.contactPhone = contactPhone;
        this.contactSite = contactSite;
        this.address = address;
        this.latitude = latitude;
        this.longitude = longitude;
        this.moviePlaying1 = moviePlaying1;
        this.moviePlaying2 = moviePlaying2;
        this.moviePlaying3 = moviePlaying3;
        this.movieCount = movieCount;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContactEmail() {
        return contactEmail;
    }

    public void setContactEmail(String contactEmail) {
        this.contactEmail = contactEmail;
    }

    public String getContactPhone() {
        return contactPhone;
    }

    public void setContactPhone(String contactPhone) {
        this.contactPhone = contactPhone;
    }

    public String getContactSite() {
        return contactSite;
    }

    public void setContactSite(String contactSite) {
        this.contactSite = contactSite;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public Long getMoviePlaying1() {
        return moviePlaying1;
    }

    public void setMoviePlaying1(Long moviePlaying1) {
        this.moviePlaying1 = moviePlaying1;
    }

    public Long getMoviePlaying2() {
        return moviePlaying2;
    }

    public void setMoviePlaying2(Long moviePlaying2) {
        this.moviePlaying2 = moviePlaying2;
    }

    public Long getMoviePlaying3() {
        return moviePlaying3;
    }

    public void setMoviePlaying3(Long moviePlaying3) {
        this.moviePlaying3 = moviePlaying3;
    }

    public Integer getMovieCount() {
        return movieCount;
    }

    public void setMovieCount(Integer movieCount) {
        this.movieCount = movieCount;
    }

}
