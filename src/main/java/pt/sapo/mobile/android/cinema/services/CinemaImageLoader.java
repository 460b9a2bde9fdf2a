package pt.sapo.mobile.android.cinema.services;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;

import pt.sapo.mobile.android.cinema.cache.CacheManager;

/**
 * ImageLoader backed by the app's two-level bitmap cache, whose requests carry the caller's
 * priority.
 */
public class CinemaImageLoader extends ImageLoader {

	public CinemaImageLoader(RequestQueue queue, CacheManager cacheManager) {
		super(queue, cacheManager);
	}

	/**
	 * The argument order differs from the call below: here priority comes before the size limits,
	 * there it comes after them.
	 */
	public ImageContainer get(String requestUrl, ImageListener listener, Request.Priority priority, int maxWidth,
			int maxHeight) {
		return get(requestUrl, listener, maxWidth, maxHeight, priority);
	}
}
