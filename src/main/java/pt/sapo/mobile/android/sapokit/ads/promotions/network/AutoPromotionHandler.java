/*
 * Processes auto-promotion work messages on the looper it is attached to: downloading the
 * promotion description, downloading its image, and requesting the print URL. Before any work, a
 * counter persisted in shared preferences is compared with an activation count read from
 * resources. Until the counter reaches it, each message only increments the counter and reports an
 * empty IGNORE bean as a successful download. Downloads that throw are re-posted to this handler,
 * with arg1 counting attempts and the delays taken from a fixed table; once the table is
 * exhausted, the application is told the download failed. The server client is created on first
 * use and reused afterwards.
 */
package pt.sapo.mobile.android.sapokit.ads.promotions.network;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import pt.sapo.mobile.android.sapokit.ads.R;
import pt.sapo.mobile.android.sapokit.ads.promotions.application.IAutoPromotionApplication;
import pt.sapo.mobile.android.sapokit.ads.promotions.bean.AutoPromotionBean;
import pt.sapo.mobile.android.sapokit.common.Log;

public class AutoPromotionHandler extends Handler {

	public static final int DOWNLOAD_PROMOTION = 0;
	public static final int DOWNLOAD_PROMOTION_BITMAP = 1;
	public static final int PRINT_PROMOTION = 2;

	/**
	 * Retry delays indexed by the attempt count in arg1. The three entries allow three retries
	 * before giving up.
	 */
	private static final int[] RETRY_BACKOFFICE_POLICY_TIMES_IN_MILLISECONDS = { 1000, 3000, 7000 };

	private static final String TAG = AutoPromotionHandler.class.getSimpleName();

	public static final String SHARED_PREFERENCES_NAME = "AutoPromotionCapping";
	public static final String BUNDLE_KEY_SELF_CAPPING = "SelfCapping";

	private IAutoPromotionApplication autoPromotionApplication;
	private ServerCommunicationsAutoPromotion serverCommunicationsAutoPromotion;

	public AutoPromotionHandler(IAutoPromotionApplication autoPromotionApplication) {
		this.autoPromotionApplication = autoPromotionApplication;
	}

	/**
	 * Built once and kept, so its frame size comes from the application's bean at the time of the
	 * first message that needs it.
	 */
	private void initializeServerCommunicationsAutoPromotion() {
		if (serverCommunicationsAutoPromotion == null) {
			serverCommunicationsAutoPromotion = new ServerCommunicationsAutoPromotion(autoPromotionApplication.getApplication(),
					autoPromotionApplication.getAutoPromotionBean().getFrameSize());
		}
	}

	@Override
	public void handleMessage(Message rawMessage) {
		Log.d(TAG, "handleMessage() - Start");
		super.handleMessage(rawMessage);

		Application application = autoPromotionApplication.getApplication();

		// number of messages to skip before AutoPromotions are activated
		int autoPromotionsActivation = application.getResources().getInteger(R.integer.service_auto_promotion_activation);
		Log.d(TAG, "AutoPromotionHandler() - AutoPromotions activation is set to " + autoPromotionsActivation);

		/* ********** CHECK SELF CAPPING ********** */
		SharedPreferences sharedPreferences = application.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
		int selfCapping = sharedPreferences.getInt(BUNDLE_KEY_SELF_CAPPING, 0);

		// Example: with activation 2 and no stored value, the first two messages of any type store
		// 1 and then 2 and are dropped. The third and every later message is handled, because the
		// stored count no longer grows.
		if (selfCapping < autoPromotionsActivation) {
			selfCapping++;
			// commit writes synchronously, so the count is stored before this method returns.
			sharedPreferences.edit().putInt(BUNDLE_KEY_SELF_CAPPING, selfCapping).commit();
			Log.d(TAG, "handleMessage() - selfCapping=" + selfCapping + " is minor that autoPromotionsActivation=" + autoPromotionsActivation
					+ ". Returning.");
			// A bean from the no-argument constructor has IGNORE status, so the application is
			// told there is nothing to show for this message.
			autoPromotionApplication.promotionDownloadSucceed(application, new AutoPromotionBean());
			return;
		}

		/* ********** DOWNLOAD STRATEGY ********** */
		/* *** DOWNLOAD_PROMOTION *** */
		if (rawMessage.what == DOWNLOAD_PROMOTION && rawMessage.obj != null && rawMessage.obj instanceof String) {
			Log.d(TAG, "handleMessage() - Requested to DOWNLOAD_PROMOTION");
			// Trace: the first request has arg1 0. Failures re-post with arg1 1 after 1000 ms, 2
			// after 3000 ms and 3 after 7000 ms, and a message arriving with arg1 3 reports
			// failure instead of trying again.
			if (rawMessage.arg1 < RETRY_BACKOFFICE_POLICY_TIMES_IN_MILLISECONDS.length) { // backoffPolicy
				Log.d(TAG, "handleMessage() - Starting initializeServerCommunicationsAutoPromotion");
				/* ********** HANDLE REQUEST ********** */

				try {
					// download promotion bean
					String url = (String) rawMessage.obj;
					initializeServerCommunicationsAutoPromotion();
					AutoPromotionBean autoPromotionBean = serverCommunicationsAutoPromotion.downloadPromotion(url);
					// notify application
					autoPromotionApplication.promotionDownloadSucceed(autoPromotionApplication.getApplication(), autoPromotionBean);

				} catch (Exception e) {

					Log.e(TAG, "handleMessage() - Exception in downloading AutoPromotions", e);

					int backoff = rawMessage.arg1;
					// A negative attempt count is treated as the first attempt, which keeps the
					// table index in range.
					if (rawMessage.arg1 < 0) {
						backoff = 0;
					}
					// The retry carries the same what and URL, so it takes this same branch when
					// it comes back.
					sendMessageDelayed(
							Message.obtain(this, rawMessage.what, backoff + 1, -1, rawMessage.obj),
							RETRY_BACKOFFICE_POLICY_TIMES_IN_MILLISECONDS[backoff]);
					Log.d(TAG, "handleMessage() - backoff=" + RETRY_BACKOFFICE_POLICY_TIMES_IN_MILLISECONDS[backoff] + "ms");
				}

			} else { // failed to communicate with back-office

				Log.d(TAG, "handleMessage() - Failed to download");
				// notify network error
				autoPromotionApplication.promotionDownloadFailed(autoPromotionApplication.getApplication());
			}
			/* *** PRINT_PROMOTION *** */
		} else if (rawMessage.what == PRINT_PROMOTION && rawMessage.obj != null && rawMessage.obj instanceof String) {
			Log.d(TAG, "handleMessage() - Requested to PRINT_PROMOTION");
			/* ********** HANDLE REQUEST ********** */
			// print promotion
			String url = (String) rawMessage.obj;
			initializeServerCommunicationsAutoPromotion();
			// The boolean result is not used. printPromotion catches its own network errors, so a
			// print is requested once and never retried.
			serverCommunicationsAutoPromotion.printPromotion(url);

			/* *** DOWNLOAD_PROMOTION_BITMAP *** */
		} else if (rawMessage.what == DOWNLOAD_PROMOTION_BITMAP && rawMessage.obj != null && rawMessage.obj instanceof String) {
			Log.d(TAG, "handleMessage() - Requested to DOWNLOAD_PROMOTION_BITMAP");
			if (rawMessage.arg1 < RETRY_BACKOFFICE_POLICY_TIMES_IN_MILLISECONDS.length) { // backoffPolicy
				/* ********** HANDLE REQUEST ********** */
				try {

					Log.d(TAG, "handleMessage() - Starting to initializeServerCommunicationsAutoPromotion");
					// download promotion bitmap
					String url = (String) rawMessage.obj;
					initializeServerCommunicationsAutoPromotion();
					// The returned path is the fixed cache file that each image download writes
					// to.
					String bitmapPath = serverCommunicationsAutoPromotion.downloadAutoPromotionImage(url);
					// notify application
					autoPromotionApplication.promotionBitmapDownloadSucceed(autoPromotionApplication.getApplication(), bitmapPath);

				} catch (Exception e) {
					Log.e(TAG, "handleMessage() - Exception in downloading AutoPromotions", e);
					int backoff = rawMessage.arg1;
					if (rawMessage.arg1 < 0) {
						backoff = 0;
					}
					// Same retry scheme as the promotion download, with its own attempt count
					// carried in arg1.
					sendMessageDelayed(Message.obtain(this, rawMessage.what, backoff + 1, -1, rawMessage.obj),
							RETRY_BACKOFFICE_POLICY_TIMES_IN_MILLISECONDS[backoff]);
					Log.d(TAG, "handleMessage() - backoff=" + RETRY_BACKOFFICE_POLICY_TIMES_IN_MILLISECONDS[backoff]);
				}
			} else { // failed to download bitmap
				// notify application of the failure
				autoPromotionApplication.promotionBitmapDownloadFailed(autoPromotionApplication.getApplication());
			}

			/* *** UNKNOWN MESSAGE *** */
		} else {
			// Messages with an unknown what, or whose obj is not a String, are logged and ignored.
			Log.d(TAG, "handleMessage() - Unknown message. what=" + rawMessage.what + ", handleRequest=" + rawMessage.obj);
		}
	}
}
