/*
 * Serializable record of one stored analytics request: its body, its domain, the time it was first
 * stored and the retries it has left. AnalyticsFileStorage writes it to disk as a Base64 string
 * and reads it back.
 */
package pt.sapo.android.sapokit.analytics.offline;

import java.io.Serializable;

public class AnalyticsBundleFile implements Serializable {

    /**
     * Files already on disk were written with this value; changing it makes them fail to
     * deserialize, and they are then dropped.
     */
    private static final long serialVersionUID = 1L;

    private long timestamp;
    private int numberOfRetries;
    private String requestBody;
    private String domain;

    public long getTimestamp() {
        return timestamp;
    }

    public AnalyticsBundleFile(long timestamp, int numberOfRetries, String requestBody, String domain) {
        this.timestamp = timestamp;
        this.numberOfRetries = numberOfRetries;
        this.requestBody = requestBody;
        this.domain = domain;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getNumberOfRetries() {
        return numberOfRetries;
    }

    public void setNumberOfRetries(int numberOfRetries) {
        this.numberOfRetries = numberOfRetries;
    }

    public String getRequestBody() {
        return requestBody;
    }

    public void setRequestBody(String requestBody) {
        this.requestBody = requestBody;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    /**
     * Pre-decrement returns the new count, e.g. 3 becomes 2 and 2 is returned.
     */
    public int decreaseNumberOfRetries() {
        return --this.numberOfRetries;
    }
}
