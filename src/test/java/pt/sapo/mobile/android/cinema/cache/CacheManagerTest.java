/*
 * Calls CacheManager only through its public methods, using Robolectric bitmaps. One instance
 * stores two keys that differ only in letter case and must hand back each exact object. One built
 * over a context with no external cache directory must answer lookups with null and false and
 * still clear and close. One disk lookup, run on a separate thread, must end within five seconds.
 */
package pt.sapo.mobile.android.cinema.cache;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.ContextWrapper;
import android.graphics.Bitmap;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The image loader's own keys (size prefix, URL) reach the memory and disk caches, each key
 * keeping its own bitmap, and lookups miss rather than fail when no disk cache could be opened.
 */
@RunWith(RobolectricTestRunner.class)
public class CacheManagerTest {

	/**
	 * Key prefix as the image loader builds it; each test appends file names that differ in case
	 * or number.
	 */
	private static final String POSTER = "#W0#H0http://images.example/posters/";

	@Test
	public void loaderKeysKeepTheirOwnBitmaps() throws Exception {
		CacheManager cache = new CacheManager(RuntimeEnvironment.getApplication(), "test_cache");
		Bitmap upper = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		Bitmap lower = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);

		// The lookup must miss before any put.
		assertNull(cache.getBitmap(POSTER + "Poster.jpg"));
		cache.putBitmap(POSTER + "Poster.jpg", upper);
		cache.putBitmap(POSTER + "poster.jpg", lower);
		// assertSame checks the very instance: if the keys were folded to one case, the second put
		// would replace the first and this lookup would return lower.
		assertSame(upper, cache.getBitmap(POSTER + "Poster.jpg"));
		assertSame(lower, cache.getBitmap(POSTER + "poster.jpg"));
		assertTrue(cache.contains(POSTER + "poster.jpg"));
	}

	@Test
	public void withoutDiskCacheLookupsMiss() throws Exception {
		// Returning null from getExternalCacheDir is how this test denies CacheManager a disk
		// location.
		CacheManager cache = new CacheManager(new ContextWrapper(RuntimeEnvironment.getApplication()) {
			@Override
			public File getExternalCacheDir() {
				return null;
			}
		}, "test_cache");

		assertNull(cache.getBitmap(POSTER + "1.jpg"));
		assertFalse(cache.contains(POSTER + "1.jpg"));
		cache.clearCache();
		cache.close();
	}

	@Test
	public void diskLookupAfterOpeningDoesNotWait() throws Exception {
		final CacheManager cache = new CacheManager(RuntimeEnvironment.getApplication(), "test_cache");
		Thread lookup = new Thread(new Runnable() {
			@Override
			public void run() {
				// The lookup runs on its own thread, so if it blocks, the test can still time out
				// instead of hanging.
				cache.getBitmapFromDiskCache(CacheManager.formatForCache(POSTER + "2.jpg"));
			}
		});
		// Daemon, so a thread still blocked does not keep the JVM running after the assertion
		// fails.
		lookup.setDaemon(true);
		lookup.start();
		// join waits at most 5000 ms; isAlive then tells whether the lookup returned.
		lookup.join(5000);
		assertFalse("the lookup still waits", lookup.isAlive());
	}
}
