// Stand-in: small replacement of the Volley request type, written from the callers.
package com.android.volley;

/**
 * One HTTP exchange handed to a {@link RequestQueue}: the body is turned into a T on a network
 * thread by {@link #parseNetworkResponse}, then delivered on the main thread.
 */
public abstract class Request<T> {

    public interface Method {
        /**
         * Volley also defines POST, PUT, DELETE and other methods; this stub sends only GET.
         */
        int GET = 0;
    }

    /** Order in which queued requests are sent: higher first. */
    public enum Priority {
        LOW, NORMAL, HIGH, IMMEDIATE
    }

    private final int mMethod;
    private final String mUrl;
    private final Response.ErrorListener mErrorListener;
    private Object mTag;
    private boolean mShouldCache = true;
    private volatile boolean mCanceled;
    int mSequence;

    public Request(int method, String url, Response.ErrorListener errorListener) {
        mMethod = method;
        mUrl = url;
        mErrorListener = errorListener;
    }

    public int getMethod() {
        return mMethod;
    }

    public String getUrl() {
        return mUrl;
    }

    public Request<?> setTag(Object tag) {
        mTag = tag;
        return this;
    }

    public Object getTag() {
        return mTag;
    }

    public Priority getPriority() {
        return Priority.NORMAL;
    }

    /** Whether the HTTP layer may answer from, and store into, the platform's response cache. */
    public final Request<?> setShouldCache(boolean shouldCache) {
        mShouldCache = shouldCache;
        return this;
    }

    public final boolean shouldCache() {
        return mShouldCache;
    }

    /** A canceled request is neither sent nor delivered, if it has not been already. */
    public void cancel() {
        mCanceled = true;
    }

    public boolean isCanceled() {
        return mCanceled;
    }

    /** Runs on a network thread. */
    protected abstract Response<T> parseNetworkResponse(NetworkResponse response);

    /** Runs on the main thread. */
    protected abstract void deliverResponse(T response);

    /** Runs on the main thread. */
    public void deliverError(VolleyError error) {
        if (mErrorListener != null) {
            mErrorListener.onErrorResponse(error);
        }
    }
}
