// Stand-in: small replacement of the Volley request queue, written from the callers.
package com.android.volley;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Sends requests over HttpURLConnection from a pool of network threads, highest priority first
 * (then in the order added), and delivers results and errors on the main thread.
 */
public class RequestQueue {

    private static final String[] METHOD_NAMES = {"GET"};
    /**
     * Each request gets fixed 15-second connect and read timeouts and is sent once, whereas
     * Volley's default policy uses 2500 ms with one retry.
     */
    private static final int TIMEOUT_MS = 15000;

    private final PriorityBlockingQueue<Request<?>> mNetworkQueue = new PriorityBlockingQueue<Request<?>>(16,
            new Comparator<Request<?>>() {
                @Override
                public int compare(Request<?> a, Request<?> b) {
                    int byPriority = b.getPriority().ordinal() - a.getPriority().ordinal();
                    return byPriority != 0 ? byPriority : a.mSequence - b.mSequence;
                }
            });
    /** Requests queued or in flight, neither canceled nor delivered yet. */
    private final List<Request<?>> mActive = new ArrayList<Request<?>>();
    private final AtomicInteger mSequence = new AtomicInteger();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final Thread[] mDispatchers;

    public RequestQueue(int threadCount) {
        mDispatchers = new Thread[threadCount];
    }

    public void start() {
        for (int i = 0; i < mDispatchers.length; i++) {
            mDispatchers[i] = new Thread(new Runnable() {
                @Override
                public void run() {
                    dispatchLoop();
                }
            }, "network-" + i);
            mDispatchers[i].setDaemon(true);
            mDispatchers[i].start();
        }
    }

    public <T> Request<T> add(Request<T> request) {
        request.mSequence = mSequence.incrementAndGet();
        synchronized (mActive) {
            mActive.add(request);
        }
        mNetworkQueue.add(request);
        return request;
    }

    /** Cancels every request whose tag is {@code tag}. */
    public void cancelAll(Object tag) {
        // A null tag here cancels every untagged request, whereas Volley throws
        // IllegalArgumentException for a null tag.
        synchronized (mActive) {
            for (int i = mActive.size() - 1; i >= 0; i--) {
                Request<?> request = mActive.get(i);
                if (request.getTag() == tag) {
                    request.cancel();
                    mActive.remove(i);
                }
            }
        }
    }

    /** Whether a request tagged {@code tag} is queued or in flight. */
    public boolean isActive(Object tag) {
        synchronized (mActive) {
            for (Request<?> request : mActive) {
                if (request.getTag() == tag) {
                    return true;
                }
            }
        }
        return false;
    }

    private void finish(Request<?> request) {
        synchronized (mActive) {
            mActive.remove(request);
        }
    }

    private void dispatchLoop() {
        while (true) {
            Request<?> request;
            try {
                request = mNetworkQueue.take();
            } catch (InterruptedException e) {
                return;
            }
            if (!request.isCanceled()) {
                process(request);
            }
        }
    }

    private <T> void process(final Request<T> request) {
        Response<T> response;
        try {
            NetworkResponse networkResponse = perform(request);
            if (networkResponse.statusCode < 200 || networkResponse.statusCode > 299) {
                // Any status outside 200–299 becomes a plain VolleyError that holds the response,
                // whereas Volley uses subclasses such as ServerError or AuthFailureError.
                response = Response.error(new VolleyError(networkResponse));
            } else {
                response = request.parseNetworkResponse(networkResponse);
            }
        } catch (IOException | RuntimeException e) {
            response = Response.error(new VolleyError(e));
        }
        final Response<T> result = response;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (request.isCanceled()) {
                    return;
                }
                try {
                    if (result.isSuccess()) {
                        request.deliverResponse(result.result);
                    } else {
                        request.deliverError(result.error);
                    }
                } finally {
                    finish(request);
                }
            }
        });
    }

    private NetworkResponse perform(Request<?> request) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
        try {
            // Only Method.GET has a name here, whereas Volley also sends POST, PUT, DELETE and
            // other methods.
            connection.setRequestMethod(METHOD_NAMES[request.getMethod()]);
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            // Unlike Volley, there is no disk cache or cache dispatcher, so shouldCache only
            // switches HttpURLConnection's use of the platform response cache.
            connection.setUseCaches(request.shouldCache());
            int status = connection.getResponseCode();
            Map<String, String> headers = new HashMap<String, String>();
            for (Map.Entry<String, List<String>> field : connection.getHeaderFields().entrySet()) {
                if (field.getKey() != null && !field.getValue().isEmpty()) {
                    headers.put(field.getKey(), field.getValue().get(0));
                }
            }
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            return new NetworkResponse(status, readAll(in), headers);
        } finally {
            connection.disconnect();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in != null) {
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                in.close();
            }
        }
        return out.toByteArray();
    }
}
