/*
 * Runs auto-promotion network work on one background thread with its own looper, reached only
 * through static methods. init starts the thread, which creates an AutoPromotionHandler bound to
 * that looper and then marks the worker prepared. Until then every obtain method returns null and
 * every send method returns false, so early requests are dropped rather than queued. Each send
 * method builds the message for one request type and posts it, returning whether it was queued.
 */
package pt.sapo.mobile.android.sapokit.ads.promotions.network;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import pt.sapo.mobile.android.sapokit.ads.promotions.application.IAutoPromotionApplication;
import pt.sapo.mobile.android.sapokit.common.Log;

public class AutoPromotionWorker {

	private static Handler handler;
	private static Thread thread;

	/**
	 * Guarded by preparedLock, because it is written on the worker thread and read on callers'
	 * threads.
	 */
	private static boolean prepared = false;
	private static final Object preparedLock = new Object();
	
	private static final String TAG = AutoPromotionWorker.class.getSimpleName();

	public static boolean isPrepared() {
		synchronized (preparedLock) {
			return prepared;
		}
	}

	private static void setPrepared(boolean prepared) {
		synchronized (preparedLock) {
			AutoPromotionWorker.prepared = prepared;
		}
	}

	/**
	 * Not synchronized: concurrent first calls could start two threads. A later call marks the
	 * worker prepared only once the thread has created the handler.
	 */
	public static void init(IAutoPromotionApplication autoPromotionApplication) {
		if (thread == null) {
			thread = new NetworkFetch(autoPromotionApplication);
			thread.start();
		} else if (handler != null) {
			setPrepared(true);
		}
	}
	
	public static boolean sendMessage(Message message) {
		Log.d(TAG, "sendMessage() - isPrepared=" + isPrepared() + ", message=" + message);
		// A null message, which the obtain methods return before preparation, yields false without
		// touching the handler.
		return isPrepared() && message != null ? handler.sendMessage(message) : false;
	}
	
	public static Message obtainDownloadPromotionMessage(String url) {
		Log.v(TAG, "obtainDownloadPromotionMessage() - isPrepared=" + isPrepared() + ", url=" + url);
		// arg1 0 starts the attempt count that AutoPromotionHandler uses to index its backoff
		// delays.
		return isPrepared() ? handler.obtainMessage(AutoPromotionHandler.DOWNLOAD_PROMOTION, 0, -1, url) : null;
	}
	
	public static Message obtainDownloadPromotionBitmapMessage(String url) {
		Log.v(TAG, "obtainDownloadPromotionBitmapMessage() - isPrepared=" + isPrepared() + ", url=" + url);
		return isPrepared() ? handler.obtainMessage(AutoPromotionHandler.DOWNLOAD_PROMOTION_BITMAP, 0, -1, url) : null;
	}
	
	public static Message obtainPrintPromotionMessage(String url) {
		Log.v(TAG, "obtainPrintPromotionMessage() - isPrepared=" + isPrepared() + ", url=" + url);
		return isPrepared() ? handler.obtainMessage(AutoPromotionHandler.PRINT_PROMOTION, url) : null;
	}
	
	public static boolean sendDownloadPromotionMessage(String url) {
		return sendMessage(obtainDownloadPromotionMessage(url));
	}
	
	public static boolean sendDownloadPromotionBitmapMessage(String url) {
		return sendMessage(obtainDownloadPromotionBitmapMessage(url));
	}
	
	public static boolean sendPrintPromotionMessage(String url) {
		return sendMessage(obtainPrintPromotionMessage(url));
	}

	private static class NetworkFetch extends Thread {

		IAutoPromotionApplication autoPromotionApplication;
		
		public NetworkFetch(IAutoPromotionApplication autoPromotionApplication) {
			super("AutoPromotionWorker_Thread");
			this.autoPromotionApplication = autoPromotionApplication;
			// As a daemon thread, its endless loop does not keep the JVM from exiting.
			setDaemon(true);
		}

		@Override
		public void run() {
			Log.d(TAG, "NetworkFetch.run() - Start");
			// The looper must exist on this thread before the handler is created. That way the
			// handler binds to it, and handleMessage runs here rather than on the caller's thread.
			Looper.prepare();
			handler = new AutoPromotionHandler(autoPromotionApplication);
			setPrepared(true);

			// Blocks for the life of the thread, dispatching queued messages.
			Looper.loop();
		}
	}
}
