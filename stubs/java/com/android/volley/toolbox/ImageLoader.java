// Stand-in: small replacement of the Volley image loader, written from the callers.
package com.android.volley.toolbox;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads bitmaps through an {@link ImageCache} and the request queue. Callers on the main thread
 * asking for the same URL and size share one request. Every call answers at once (with the cached
 * bitmap, or none yet) and, on a cache miss, again when the image arrives.
 */
public class ImageLoader {

    public interface ImageCache {
        Bitmap getBitmap(String url);

        void putBitmap(String url, Bitmap bitmap);
    }

    public interface ImageListener extends Response.ErrorListener {
        /** isImmediate: answered from within the get call, before any network work. */
        void onResponse(ImageContainer response, boolean isImmediate);
    }

    /** One caller's hold on a (possibly still loading) image. */
    public class ImageContainer {
        private Bitmap mBitmap;
        private final String mRequestUrl;
        private final String mCacheKey;
        private final ImageListener mListener;
        private Batch mBatch;

        ImageContainer(Bitmap bitmap, String requestUrl, String cacheKey, ImageListener listener) {
            mBitmap = bitmap;
            mRequestUrl = requestUrl;
            mCacheKey = cacheKey;
            mListener = listener;
        }

        public Bitmap getBitmap() {
            return mBitmap;
        }

        public String getRequestUrl() {
            return mRequestUrl;
        }

        /** Stops this caller's answer; the request itself is canceled once no caller waits on it. */
        public void cancelRequest() {
            if (mBatch == null) {
                return;
            }
            mBatch.mContainers.remove(this);
            if (mBatch.mContainers.isEmpty() && mInFlight.get(mCacheKey) == mBatch) {
                mBatch.mRequest.cancel();
                mInFlight.remove(mCacheKey);
            }
            mBatch = null;
        }
    }

    private class Batch {
        private final Request<Bitmap> mRequest;
        private final List<ImageContainer> mContainers = new ArrayList<ImageContainer>();
        private Bitmap mBitmap;
        private VolleyError mError;

        Batch(Request<Bitmap> request) {
            mRequest = request;
        }
    }

    private final RequestQueue mQueue;
    private final ImageCache mCache;
    private final Map<String, Batch> mInFlight = new HashMap<String, Batch>();
    /** Loaded or failed, waiting out the batching delay. */
    private final List<Batch> mFinished = new ArrayList<Batch>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private int mBatchDelayMs = 100;
    private Runnable mPendingDelivery;

    public ImageLoader(RequestQueue queue, ImageCache cache) {
        mQueue = queue;
        mCache = cache;
    }

    /** Answers that arrive within this many ms of each other are handed out together. */
    public void setBatchedResponseDelay(int newBatchedResponseDelayMs) {
        mBatchDelayMs = newBatchedResponseDelayMs;
    }

    public ImageContainer get(String requestUrl, ImageListener listener, int maxWidth, int maxHeight) {
        return get(requestUrl, listener, maxWidth, maxHeight, Request.Priority.NORMAL);
    }

    /** Must be called on the main thread. */
    protected ImageContainer get(String requestUrl, ImageListener listener, int maxWidth, int maxHeight,
            Request.Priority priority) {
        // Volley throws IllegalStateException when get is called off the main thread, but this
        // stub makes no such check.
        final String cacheKey = getCacheKey(requestUrl, maxWidth, maxHeight);
        Bitmap cached = mCache.getBitmap(cacheKey);
        if (cached != null) {
            ImageContainer container = new ImageContainer(cached, requestUrl, null, null);
            listener.onResponse(container, true);
            return container;
        }

        ImageContainer container = new ImageContainer(null, requestUrl, cacheKey, listener);
        listener.onResponse(container, true);

        Batch batch = mInFlight.get(cacheKey);
        if (batch == null) {
            batch = new Batch(new ImageRequest(requestUrl, maxWidth, maxHeight, priority,
                    new Response.Listener<Bitmap>() {
                        @Override
                        public void onResponse(Bitmap response) {
                            mCache.putBitmap(cacheKey, response);
                            Batch done = mInFlight.remove(cacheKey);
                            if (done != null) {
                                done.mBitmap = response;
                                finished(done);
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Batch done = mInFlight.remove(cacheKey);
                            if (done != null) {
                                done.mError = error;
                                finished(done);
                            }
                        }
                    }));
            mInFlight.put(cacheKey, batch);
            mQueue.add(batch.mRequest);
        }
        batch.mContainers.add(container);
        container.mBatch = batch;
        return container;
    }

    private void finished(Batch batch) {
        mFinished.add(batch);
        if (mPendingDelivery != null) {
            return;
        }
        mPendingDelivery = new Runnable() {
            @Override
            public void run() {
                mPendingDelivery = null;
                List<Batch> batches = new ArrayList<Batch>(mFinished);
                mFinished.clear();
                for (Batch done : batches) {
                    for (ImageContainer container : new ArrayList<ImageContainer>(done.mContainers)) {
                        if (container.mBatch != done) {
                            continue;
                        }
                        container.mBatch = null;
                        if (done.mError == null) {
                            container.mBitmap = done.mBitmap;
                            container.mListener.onResponse(container, false);
                        } else {
                            container.mListener.onErrorResponse(done.mError);
                        }
                    }
                }
            }
        };
        // With a delay of zero or less, answers are delivered synchronously inside the response
        // callback, whereas Volley always posts the delivery through its handler, even with a zero
        // delay.
        if (mBatchDelayMs > 0) {
            mHandler.postDelayed(mPendingDelivery, mBatchDelayMs);
        } else {
            mPendingDelivery.run();
        }
    }

    private static String getCacheKey(String url, int maxWidth, int maxHeight) {
        return "#W" + maxWidth + "#H" + maxHeight + url;
    }
}
