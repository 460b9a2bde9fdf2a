// Stand-in: small replacement of the Volley queue factory, written from the callers.
package com.android.volley.toolbox;

import android.content.Context;

import com.android.volley.RequestQueue;

public class Volley {

    private static final int NETWORK_THREADS = 4;

    /** A started queue; it keeps no disk cache of its own, so the context is not needed. */
    public static RequestQueue newRequestQueue(Context context) {
        RequestQueue queue = new RequestQueue(NETWORK_THREADS);
        queue.start();
        return queue;
    }
}
