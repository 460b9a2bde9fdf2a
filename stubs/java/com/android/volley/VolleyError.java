// Stand-in: small replacement of the Volley error type, written from the callers.
package com.android.volley;

/** A request that failed: no answer, an HTTP error status (see networkResponse), or a bad body. */
public class VolleyError extends Exception {

    public final NetworkResponse networkResponse;

    public VolleyError(String message) {
        super(message);
        networkResponse = null;
    }

    public VolleyError(Throwable cause) {
        super(cause);
        networkResponse = null;
    }

    public VolleyError(NetworkResponse response) {
        // Volley gives this constructor no message.
        super("HTTP status " + response.statusCode);
        networkResponse = response;
    }
}
