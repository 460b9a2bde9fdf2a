/*
 * Fetches interstitial ad data as JSON and stores it for later display. init reads the
 * configuration ID from the Intent and loads the configuration from AdCache; that must happen
 * before yasync, which depends on it. Started clients go through onStart, which syncs and stops
 * the service; bound clients call sync on the LocalBinder, which syncs without stopping. yasync
 * takes the download task for the URL from TasksPool, sets a callback that parses the JSON on a
 * background AsyncTask, stores it with InterstitialsAds and notifies the configured content URI.
 */
package pt.sapo.mobile.android.sapokit.ads.interstitials;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;

import org.json.JSONObject;

import pt.sapo.mobile.android.sapokit.ads.AdCache;
import pt.sapo.mobile.android.sapokit.ads.AdsUtils;
import pt.sapo.mobile.android.sapokit.ads.DownloadJSONTask;
import pt.sapo.mobile.android.sapokit.ads.IAdConfiguration;
import pt.sapo.mobile.android.sapokit.ads.ICallbackAction;
import pt.sapo.mobile.android.sapokit.ads.TasksPool;
import pt.sapo.mobile.android.sapokit.common.Log;

/**
 * Suppresses the lint warning about a Service class with no manifest entry in this module.
 */
@SuppressLint("Registered")
public class InterstitialsUpdateService extends Service {
	
	private static final String TAG = "InterstitialsUpdateService";

	public static final String EXTRA_CONFIGURATION_UNIQUE_ID = "EXTRA_CONFIGURATION_UNIQUE_ID";
	
    private IBinder binder;
	protected IAdConfiguration configuration; // obtida do AdCache pelo id recebido no Intent
	
	public interface ISyncService {
		public void sync();
	}

	/**
	 * Bound clients sync through this binder with stopService false, so the service keeps running
	 * while they are bound.
	 */
	public class LocalBinder extends Binder implements ISyncService {
		public void sync() {
			InterstitialsUpdateService.this.serviceSync(false);
		}
	}
	
	/**
	 * stopSelf only asks the system to stop the service, so yasync still starts the download
	 * afterwards.
	 */
	protected void serviceSync(boolean stopService) {

		if (stopService) {
			stopSelf();
		}
		
		yasync();

	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.d(TAG, "onBind() - Start");
		// The configuration must be loaded here too, because a bound client may call sync without
		// onStart ever running.
		init(intent);
		return binder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	@Override
	public void onCreate() {
		Log.d(TAG, "onCreate() - Start");
		super.onCreate();
		binder = new LocalBinder();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		Log.d(TAG, "onStart() - Start");
		super.onStart(intent, startId);
		// init runs before serviceSync because yasync reads configuration straight away.
		init(intent);
		serviceSync(true);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		stopSelf();
	}

	/**
	 * Builds the request URL from the configured URL and banner size. It gets the pooled task for
	 * that URL, so a download already running for it is shared.
	 */
	protected void yasync() {

		String url = AdsUtils.addAllParametersToUrl(this, configuration.getURL(), configuration.getBannerWidth(),
				configuration.getBannerHeight());
		Log.d(TAG, "yasync() - Start with URL=" +url);

		if (TextUtils.isEmpty(url)) {
			Log.e(TAG, "yasync() - Fatal! URL is null. Exiting.");
		} else {
			
			DownloadJSONTask downloadJSONTask = TasksPool.getInstance().getDownloadJSONTask(url, configuration.getHttpClientConfiguration(), 
					true, configuration.enableTrafficStatsIfPossible());

			// The callback's stopService flag is supplied by DownloadJSONTask and is separate from
			// the serviceSync argument.
			downloadJSONTask.setCallBackAction(new ICallbackAction<DownloadJSONTask, Object>() {
				@Override
				public void callback(final DownloadJSONTask task, final Object json, final boolean stopService) {
					// Parsing, storing and notifying happen in doInBackground, on a background
					// thread.
					AsyncTask<Void, Void, Void> tarefa = new AsyncTask<Void, Void, Void>() {
						@Override
						protected Void doInBackground(Void... params) {
							if (InterstitialsUpdateService.this != null) {

								if (json != null) {

									Log.d(TAG, "yasync.DownloadJSONTask.callback() - Will parse valid JSON response.");
									parseJsonResponse((JSONObject)json);
								} else {

									Log.e(TAG, "yasync.DownloadJSONTask.callback() - Error fetching JSON response.");
								}

								if (stopService) {
									InterstitialsUpdateService.this.stopSelf();
								}
								
							}
							return null;
						}
					};
					tarefa.execute();
				}
			});
			// A task taken from the pool may already be running, and an AsyncTask can be executed
			// only once, so only a PENDING task is started; a running one still gets the new
			// callback.
			if (AsyncTask.Status.PENDING.equals(downloadJSONTask.getStatus())) {
				downloadJSONTask.execute(url);
			}
		}	
	}
	
	/**
	 * Nothing is stored when there is no "ad" object; missing keys inside it become empty strings,
	 * since optString returns "" for them.
	 */
	protected void parseJsonResponse(JSONObject json) {
		JSONObject adInfo = json.optJSONObject("ad");
		if (adInfo != null) {
			String targetURL = adInfo.optString("targetURL");
			String imageURL = adInfo.optString("imageURL");
			String viewURL = adInfo.optString("viewURL");
			String extViewURL = adInfo.optString("ExtImpression");
			String expires = adInfo.optString("TTL");
			onAdInfoParsed(targetURL, imageURL, viewURL, extViewURL, expires);
		}
	}
	
	protected static final String IMAGE1X1 = "/1x1.gif";
	
	protected void onAdInfoParsed(String targetURL, String imageURL, String viewURL, String extViewURL, String expires) {
		// Ignore dummy requests!!!  The image that is dummy is /1x1.gif 
		if (imageURL.contains(IMAGE1X1)) {
		    Log.d(TAG, "onAdInfoParsed - Bitmap is 1x1. Ignoring it.");
		} else {
            Log.d(TAG, "onAdInfoParsed - targetURL=" + targetURL + ", imageURL=" + imageURL + ", viewURL=" + viewURL + ", extViewURL=" + extViewURL + ", expires=" + expires);
            // Stores the values first, so observers notified through the content URI can read the
            // new data.
            InterstitialsAds.storeInterstitialValues(getApplicationContext(), expires, viewURL, extViewURL, imageURL, targetURL);
            notifyInterstitialContentResolver();
		}
	}
	
	private void notifyInterstitialContentResolver() {
	    Log.d(TAG, "notifyInterstitialContentResolver() - Start");
	    getContentResolver().notifyChange(Uri.parse(configuration.getNotificationURI()), null);
	}
	
	protected void init(Intent intent) {

		// A missing extra gives ID 0, which is passed to AdCache unchanged.
		configuration = AdCache.getInstance(this, intent.getIntExtra(EXTRA_CONFIGURATION_UNIQUE_ID, 0)).getAdConfiguration(); 

	}
}
