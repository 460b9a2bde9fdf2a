// Stand-in: small replacement of the Volley response type, written from the callers.
package com.android.volley;

/** Outcome of parsing a network answer: either a result or an error. */
public class Response<T> {

    public interface Listener<T> {
        void onResponse(T response);
    }

    public interface ErrorListener {
        void onErrorResponse(VolleyError error);
    }

    public final T result;
    public final VolleyError error;

    private Response(T result, VolleyError error) {
        this.result = result;
        this.error = error;
    }

    /**
     * Volley's success also takes a Cache.Entry.
     */
    public static <T> Response<T> success(T result) {
        return new Response<T>(result, null);
    }

    public static <T> Response<T> error(VolleyError error) {
        return new Response<T>(null, error);
    }

    public boolean isSuccess() {
        return error == null;
    }
}
