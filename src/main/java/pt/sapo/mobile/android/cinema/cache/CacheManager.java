package pt.sapo.mobile.android.cinema.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.jakewharton.disklrucache.DiskLruCache;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.nio.charset.Charset;
import java.util.UUID;

import pt.sapo.mobile.android.cinema.CinemaApp;
import pt.sapo.mobile.android.cinema.R;
import pt.sapo.mobile.android.cinema.Utils;
import pt.sapo.mobile.android.sapokit.common.Log;

/**
 * Two-level bitmap cache for Volley's ImageLoader: an in-memory LruCache sized in kilobytes in
 * front of a DiskLruCache, both keyed by formatForCache of the loader's key.
 */
public class CacheManager implements ImageLoader.ImageCache {
	private static final int APP_VERSION = 1;
	private static final int VALUE_COUNT = 1;
	private static final long DISK_CACHE_SIZE = 1024 * 1024 * 10; // 10 MB
	private static final int mCompressQuality = 70;
	private static final Bitmap.CompressFormat mCompressFormat = Bitmap.CompressFormat.PNG;
	private static final String TAG = "DiskLruImageCache";
	private final Object mDiskCacheLock = new Object();
	private final File diskCacheDir;
	private DiskLruCache mDiskCache;
	private boolean mDiskCacheStarting = true;
	private LruCache<String, Bitmap> mSoftCache;

	public CacheManager(Context context, String uniqueName) {
		
		// Init 1st level cache
		diskCacheDir = getDiskCacheDir(context, uniqueName);

		// When no cache directory is available mDiskCache stays null, and lookups then miss.
		if (diskCacheDir != null) {
			try {
				// DiskLruCache needs a folder, not a file
				mDiskCache = DiskLruCache.open(diskCacheDir, APP_VERSION,
						VALUE_COUNT, DISK_CACHE_SIZE);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// The opening is over, so getBitmapFromDiskCache need not wait for an InitDiskCacheTask
		mDiskCacheStarting = false;
		
		// Init 2nd level cache
		int memClass = (int) (Runtime.getRuntime().maxMemory() /1024);
		// maxMemory is in bytes, so memClass is in KB and the memory cache gets a sixth of the
		// heap; with a 64 MB heap that is 65536 / 6 = 10922 KB.
		final int memCacheSize = memClass / 6;

		mSoftCache = new LruCache<String, Bitmap>(memCacheSize) {
			@Override
			protected int sizeOf(String url, Bitmap bitmap) {
				// Must use the same unit as memCacheSize (KB); a 100x100 ARGB_8888 bitmap has 400
				// row bytes, giving 400 * 100 / 1024 = 39 KB.
				int bitmapSizeInKB = (bitmap.getRowBytes() * bitmap.getHeight())/ 1024;

				return bitmapSizeInKB;
			}
		};
	}

	/**
	 * Writes to value index 0, the only one since VALUE_COUNT is 1; PNG is lossless, so the
	 * quality of 70 has no effect on the output.
	 */
	private boolean writeBitmapToFile(Bitmap bitmap, DiskLruCache.Editor editor)
			throws IOException {
		OutputStream out = null;
		try {
			out = new BufferedOutputStream(editor.newOutputStream(0), 8192);
			return bitmap.compress(mCompressFormat, mCompressQuality, out);
		} finally {
			if (out != null) {
				out.close();
			}
		}
	}
	
	/**
	 * Returns null when Utils.getExternalCacheDir gives null, even though the internal cache
	 * directory could still be used.
	 */
	private File getDiskCacheDir(Context context, String uniqueName) {
		File diskDir = null;

		if (Utils.getExternalCacheDir(context) != null) {
			// Fall back to the internal cache when external storage is removable and not mounted
			final String cachePath = !Environment.MEDIA_MOUNTED.equals(Environment
					.getExternalStorageState()) && Utils.isExternalStorageRemovable()
					? context.getCacheDir().getPath()
					: Utils.getExternalCacheDir(context).getPath();

			diskDir = new File(cachePath + File.separator + uniqueName);
		}

		return diskDir;
	}

	/**
	 * Runs the disk write on a new thread; a null editor means another edit on the same key is in
	 * progress, and that write is dropped.
	 */
	private void putOnHardCache(final String key, final Bitmap data) {
		
		// Execute in a separate thread to ensure no blocking of UI
		new Thread(new Runnable() {

			@Override
			public void run() {
				if (mDiskCache == null || mDiskCache.isClosed()) {
					return;
				}
				DiskLruCache.Editor editor = null;
				try {
					editor = mDiskCache.edit(key);
					if (editor != null) {
						// The entry is committed only when compress reports success, so a failed
						// encode never leaves a partial value under the key.
						if (writeBitmapToFile(data, editor)) {
							mDiskCache.flush();
							editor.commit();
						} else {
							editor.abort();
						}
					}
				} catch (IOException e) {

					try {
						if (editor != null) {
							editor.abort();
						}
					} catch (IOException ignored) {
					}
				}
			}
		}).start();
	}

	private void putOnSoftCache(Bitmap data, String key) {
		// The size test is in KB but the trim target subtracts getByteCount, which is in bytes, so
		// both sides must be kept in mind when changing units.
		if ((data.getRowBytes() * data.getHeight()) / 1024
				+ mSoftCache.size() > mSoftCache.maxSize()) {
			Log.e("Cinema", "HAPPENED : ");
			mSoftCache.trimToSize(mSoftCache.maxSize() - data.getByteCount());
		}

		mSoftCache.put(key, data);
	}

	/**
	 * Blocking disk read and decode; returns null for a missing key or disk cache, an I/O error, or
	 * data BitmapFactory cannot decode.
	 */
	private Bitmap getHardKey(String key) {
		
		// IO operations are blocking, always called in a background thread
		
		// Get from hard cache
		Bitmap bitmap = null;
		DiskLruCache.Snapshot snapshot = null;
		if (mDiskCache == null || mDiskCache.isClosed()) {
			return null;
		}
		try {
			snapshot = mDiskCache.get(key);
			if (snapshot == null) {
				return null;
			}
			final InputStream in = snapshot.getInputStream(0);
			if (in != null) {
				final BufferedInputStream buffIn = new BufferedInputStream(in,
						8192);
				bitmap = BitmapFactory.decodeStream(buffIn);
				Log.d("Cinema", "Getting img :" + key + " from DISK");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (snapshot != null) {
				snapshot.close();
			}
		}

		return bitmap;
	}

	/**
	 * May touch the disk on a memory miss, so calling this on the UI thread can block.
	 */
	public boolean contains(String url) {
		url = formatForCache(url);

		// Get from soft cache
		boolean contains = mSoftCache.get(url) != null;

		if (!contains) {
			contains = containsHardKey(url);
		}

		return contains;

	}

	private boolean containsHardKey(String key) {
		DiskLruCache.Snapshot snapshot = null;
		boolean contains = false;
		if (mDiskCache == null || mDiskCache.isClosed()) {
			return false;
		}
		try {
			snapshot = mDiskCache.get(key);

			contains = snapshot != null;

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (snapshot != null) {
				snapshot.close();
			}
		}

		return contains;
	}

	public void clearCache() {

		mSoftCache.evictAll();

		try {
			if (mDiskCache != null) {
				mDiskCache.delete();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A disk hit is promoted into the memory cache so the next lookup of the same URL does not
	 * touch the disk.
	 */
	@Override
	public Bitmap getBitmap(String url) {
		url = formatForCache(url);
		// Get from soft cache
		Bitmap bitmap = mSoftCache.get(url);

		if (bitmap == null) {
			// Search hard
			bitmap = getHardKey(url);

			if (bitmap != null) {
				mSoftCache.put(url, bitmap);
			}

		}

		return bitmap;
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		url = formatForCache(url);

		// Inserting bitmap on soft cache
		if (mSoftCache.get(url) == null) {
			putOnSoftCache(bitmap, url);
		}

		// Reopens the disk cache in the background if it was never opened or has been closed; the
		// write queued below can run before the reopen finishes and is then skipped.
		if (mDiskCache == null || mDiskCache.isClosed()) {
			// Init cache if needed
			if (diskCacheDir != null) {
				new InitDiskCacheTask().execute(diskCacheDir);
			}
		}

		// Execute insert in a background thread
		new BitmapWorkerTask().execute(url, bitmap);
	}

	/**
	 * Waits until the constructor or InitDiskCacheTask clears mDiskCacheStarting, so after close
	 * this blocks until an InitDiskCacheTask succeeds.
	 */
	public Bitmap getBitmapFromDiskCache(String key) {
		synchronized (mDiskCacheLock) {
			while (mDiskCacheStarting) {
				try {
					mDiskCacheLock.wait();
				} catch (InterruptedException e) {
				}
			}
			return mDiskCache != null ? getHardKey(key) : null;
		}
	}

	/**
	 * Sets mDiskCacheStarting back so that getBitmapFromDiskCache waits for the next
	 * InitDiskCacheTask.
	 */
	public void close() throws IOException {
		if (mDiskCache != null) {
			mDiskCache.close();
		}
		mDiskCacheStarting = true;
	}

	class InitDiskCacheTask extends AsyncTask<File, Void, Void> {
		@Override
		protected Void doInBackground(File... params) {
			synchronized (mDiskCacheLock) {
				File cacheDir = params[0];
				try {
					mDiskCache = DiskLruCache.open(cacheDir, APP_VERSION,
							VALUE_COUNT, DISK_CACHE_SIZE);
					// Both the flag and the notify happen under mDiskCacheLock, so a waiter cannot
					// miss the wake-up.
					mDiskCacheStarting = false; // Finished
														// initialization
					mDiskCacheLock.notifyAll(); // Wake any waiting
														// threads
				} catch (IOException e) {
					e.printStackTrace();
				}
				return null;
			}
		}
	}

	class BitmapWorkerTask extends AsyncTask<Object, Void, Void> {

		@Override
		protected Void doInBackground(Object... params) {
			String key = (String) params[0];
			Bitmap data = (Bitmap) params[1];
			putOnHardCache(key, data);
			mSoftCache.put(key, data);
			return null;
		}

	}

	/**
	 * A name-based UUID (an MD5 hash) of the whole key: 36 characters of [a-f0-9-], as DiskLruCache
	 * requires, and distinct for each URL and size.
	 */
	public static String formatForCache(String url) {
		return UUID.nameUUIDFromBytes(url.getBytes(Charset.forName("UTF-8"))).toString();
	}

	public void getImage(String url, NetworkImageView imageView) {
		imageView.setImageDrawable(null);
		
		// Get key for cache (only lowercase letters, digits and underscores)
		String key = formatForCache(url);

		// Verify if it's neeeded to drop previous disk search
		Bitmap bitmap = null;
		// The plain view tag holds the pending BitmapFromDiskTask and R.id.key holds the key it is
		// loading; a pending task for the same key is left running and this call returns.
		if ((imageView.getTag() != null) && (imageView.getTag(R.id.key) != null)) {

			AsyncTask<?, ?, ?> diskTask = (AsyncTask<?, ?, ?>) imageView
					.getTag();

			if (diskTask != null) {
				// Check if is the same key
				if (imageView.getTag(R.id.key).equals(key)) {
					// Nothing to do,
					return;
				} else {
					// Kill it
					Log.e("Cinema", "Interrupting DiskTask !");
					diskTask.cancel(true);
				}
			}
		}

		imageView.setTag(R.id.key, key);

		if (bitmap == null) {
			Log.d("Desporto", "Query disk cache for key:" + key);
			// Cancels any Volley request on this view so a network result cannot overwrite the
			// disk lookup.
			imageView.cancelRequest(); // Drop imageloader requests, priority: : disk cache
			imageView.setTag(new BitmapFromDiskTask(imageView).execute(url));
		} else {
			Log.d("Desporto", "Will get cache");
			imageView.setImageBitmap(bitmap);
		}
	}
	
	// Executes in a separate thread
	public class BitmapFromDiskTask extends AsyncTask<String, Void, Bitmap> {
		private WeakReference<NetworkImageView> imageView;
		private String url;
		private String key;

		public BitmapFromDiskTask(NetworkImageView imageView) {
			this.imageView = new WeakReference<NetworkImageView>(imageView);

			// Set a default image
			imageView.setImageDrawable(null);
		}

		@Override
		protected Bitmap doInBackground(String... objects) {
			url = objects[0];
			key = formatForCache(url);
			// Check if it's canceled
			return !isCancelled() && !Thread.interrupted() ? getHardKey(key) : null;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// Drop the result if cancelled, interrupted or the view now shows another key
			if (isCancelled() || Thread.interrupted() || imageView == null
					|| imageView.get() == null || !imageView.get().getTag(R.id.key).equals(key)) {
				Log.e("Desporto", "IS CANCELED !");
				return;
			}

			Log.d("Desporto", "Query done, will get cache");
			
			NetworkImageView image = imageView.get();
			if (bitmap != null) {

				image.setImageBitmap(bitmap);
				Log.d("Cinema", "Got bitmap from disk cache");
			} else {
				// Nothing found on disk, Will make a request to network
				image.setImageUrl(url, CinemaApp.getImageLoader());
				Log.d("Cinema", "Didn't find bitmap, go network go !");
			}
			
			// Mark image has not pending disk 
			image.setTag(null);
		}

		@Override
		protected void onCancelled(Bitmap bitmap) {
		}
	}

}
