/*
 * Caches downloaded ad banner bitmaps per ad configuration and shows them as an inline banner, a
 * splash view or a popup interstitial. getInstance keeps one instance per configuration id.
 * buildContentObserver copies display flags from the activity's ad container into static fields.
 * getAd registers that observer on the notification URI and starts the update service, which is
 * expected to call cacheBitmap and then notify the URI. When the observer fires it shows the last
 * cached bitmap, may schedule a timed hide through TimerThread and pings impression URLs on a
 * PingUrlThread. The container and its flags are static and shared by every instance; bitmaps and
 * rotation counts belong to each instance.
 */
package pt.sapo.mobile.android.sapokit.ads;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.net.TrafficStatsCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

import pt.sapo.android.sapokit.analytics.AnalyticsMetrics.ErrorType;
import pt.sapo.android.sapokit.analytics.SapoAnalytics;
import pt.sapo.android.sapokit.analytics.Tracker;
import pt.sapo.mobile.android.sapokit.ads.component.AdLinearLayout;
import pt.sapo.mobile.android.sapokit.ads.interstitials.InterstitialPopupWindow;
import pt.sapo.mobile.android.sapokit.ads.interstitials.InterstitialsAds.InterstitialsActions;
import pt.sapo.mobile.android.sapokit.common.Log;
import pt.sapo.mobile.android.sapokit.common.VersionCodes;
import pt.sapo.mobile.android.sapokit.http.HttpClientConfigurationV2;
import pt.sapo.mobile.android.sapokit.http.MyHttpClient;

/**
 * Utility class to cache AdBanner specific properties. 
 * AdCache creates and instance for each configuration. 
 *
 */
@SuppressLint("UseSparseArrays")
public class AdCache {
	
	/**
	 * Default rotation count after which a banner hidden by a visit may be displayed again
	 */
	private static final int DEFAULT_THRESHOLD_ROTATION_VALUE = 3;
	  
	/**
	 * Interface definition for a callback to be invoked after an ad banner has been loaded.
	 *
	 */
	public interface AdBannerListener {

		/**
		 * Receives the built banner view together with the listener to attach for clicks.
		 */
		void onAdBannerAvailable (ImageView bannerView, OnClickListener clickListener);

		/**
		 * Supplies the activity that hosts the banner.
		 */
		Activity getActivity ();
	}
	
	/**
	 * Log tag.
	 */
	private static final String TAG = AdCache.class.getSimpleName();
	
	/**
	 * AdBanner TTL constant, meaning that a banner has no expiration time.
	 */
	private static final String VALID_TTL_VALUE = "0";
	
	/**
	 * String format to be used when reading the String representation of the expiration date
	 */
	private static final String AD_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
	
	/**
	 * Analytics Traffic Stats Tag
	 */
	public static final String TRAFFIC_STATS_TAG = "ADS";
	
	/**
	 * Application's handler used for scheduling timed operations
	 */
	private static final Handler mHandler = new Handler ();
	
	/**
	 * Track the number of threads running
	 */
	private static volatile int runningThread = 0;
	
	/**
	 * Properties from AdLinearLayout assigned to this cache
	 */
	private static AdLinearLayout adContainer;
	/**
	 * Container for splash and popup ads, set by showSplashAd or showPopUpAd and hidden by
	 * hideSplashAdContainerUnconditional.
	 */
	private static AdLinearLayout adContainerSplash;
	/**
	 * These flags are copied from adContainer by buildContentObserver and are shared by all
	 * instances, so the last container set up decides how every banner is built.
	 */
	private static boolean transparentFlag;
	private static boolean temporalFlag;
	private static boolean clickableFlag;
	private static boolean allowOpenBrowser;
	private static boolean allowBackground;
	private static boolean hideableFlag;
	/**
	 * Name of a public activity method used for splash clicks; getBuildAdForSplash overwrites it
	 * too, so it holds whichever container was read last.
	 */
	private static String parentalControl;
	private static int temporalValueInSeconds;
	/**
	 * Only read and written through isHiddenByMovement and setHiddenByMovement.
	 */
	private static boolean hiddenByMovement;
	/**
	 * Set true when a clickable banner is clicked; while true, authToDisplay blocks the banner
	 * until the rotation count reaches its threshold.
	 */
	private static boolean hiddenByVisiting;
	/**
	 * Created lazily by getSimpleDateFormat and reused for every TTL parse.
	 */
	private static SimpleDateFormat simpleDateFormat;
	/**
	 * The only timer that executeThread can stop; earlier timers are flagged so they do not post
	 * the hide.
	 */
	private static TimerThread timerThread;
	
	/**
	 * Analytics tracker for the domain named in the sapokit_analytics_domain string resource;
	 * receives banner errors, clicks and metrics.
	 */
	private Tracker tracker;

	/**
	 * Keyed by image URL. Soft references may be cleared under memory pressure, which
	 * getCachedBitmap treats as a miss and reports as an internal error.
	 */
	private Map<String, SoftReference<Bitmap>> cachedBitmaps;
	
	/**
	 * Same key as cachedBitmaps; each value is the array {viewUrl, externalViewUrl, ttl}.
	 */
	private Map<String, SoftReference<String[]>> cachedBitmapsExpirationDates;
	
	/**
	 * Set by the latest cacheBitmap call; getBuildAd shows only this URL's bitmap and
	 * pingImpressions pings the two view URLs.
	 */
	private String lastCachedUrl;
	private String lastCachedViewUrl;
	private String lastCachedExternalImpressionUrl;

	/**
	 * HashMap holding all the AdCache instances
	 */
	private static Map<Integer, AdCache> adInstanceConfigurations;

	/**
	 * Configuration for this Banner
	 */
	private IAdConfiguration adConfiguration;

	/**
	 * Enables Traffic Stats if supported by the device
	 */
	private boolean enableTrafficStatsIfPossible;

	/**
	 * Root view that showSplashAd or showPopUpAd makes visible around adContainerSplash.
	 */
	private RelativeLayout interstitialRoot;

	/**
	 * Private constructor.
	 * 
	 * @param context The application's context
	 * @param adConfiguration the configuration for the Banner
	 */
	private AdCache(ContextWrapper context, IAdConfiguration adConfiguration) {
		// The flag is read once here, so later changes in the configuration do not affect pings
		// from this instance.
		this.enableTrafficStatsIfPossible = adConfiguration.enableTrafficStatsIfPossible();
		cachedBitmaps = new HashMap<String, SoftReference<Bitmap>>();
		cachedBitmapsExpirationDates = new HashMap<String, SoftReference<String[]>>();
		this.adConfiguration = adConfiguration;
		// The tracker is fixed at construction; every analytics call of this instance goes through
		// it.
		SapoAnalytics sapoAnalytics = SapoAnalytics.getInstance(context);
		tracker = sapoAnalytics.getTracker(context.getString(R.string.sapokit_analytics_domain));
	}

	/**
	 * Lazily creates the shared map and returns the instance for the configuration's uniqueId,
	 * creating it on first use. A second call with the same id returns the first instance and
	 * ignores the new configuration object. Synchronizing on the class keeps two callers from
	 * creating separate instances for one id.
	 */
	static public synchronized AdCache getInstance(ContextWrapper context, IAdConfiguration adConfiguration) {
		AdCache element = null;
		if (adInstanceConfigurations == null) {
			adInstanceConfigurations = new HashMap<Integer, AdCache>();
		}
		element = adInstanceConfigurations.get(adConfiguration.uniqueId());
		if (element == null) {
			element = new AdCache(context, adConfiguration);
			adInstanceConfigurations.put(adConfiguration.uniqueId(), element);
		}
		return element;
	}

	/**
	 * Only looks up an instance; returns null when none was created yet or the id is unknown.
	 */
	static public synchronized AdCache getInstance(ContextWrapper context, int uniqueId) {
		if (adInstanceConfigurations == null) {
			return null;
		}
		return adInstanceConfigurations.get(uniqueId);
	}

	public IAdConfiguration getAdConfiguration() {
		return this.adConfiguration ;
	}
	
	/**
	 * Cache the Ad image a respective URLImage
	 * 
	 * @param data					AdBitmap
	 * @param urlImage				Image URL
	 * @param viewUrl				Ad's view URL
	 * @param externalViewUrl		External view URL
	 * @param ttl					Expiration date
	 */
	public void cacheBitmap(Bitmap data, String urlImage, String viewUrl, String externalViewUrl, String ttl) {
		// The cachedBitmaps lock guards both maps and the three lastCached fields together, so
		// readers in getCachedBitmap see a matching set.
		synchronized (cachedBitmaps) {
			SoftReference<Bitmap> bitmapSoftReference = new SoftReference<Bitmap> (data);
			// The order matters: getCachedBitmapExpirationDate reads index 2 as the TTL.
			SoftReference<String[]> bitmapUrlsSoftReference = new SoftReference<String[]> (new String[] {viewUrl, externalViewUrl, ttl});
			cachedBitmaps.put(urlImage, bitmapSoftReference);
			cachedBitmapsExpirationDates.put(urlImage, bitmapUrlsSoftReference);
			// The latest call wins, whatever URL it caches; getBuildAd always uses this one.
			lastCachedUrl = urlImage;
			lastCachedViewUrl = viewUrl;
			lastCachedExternalImpressionUrl = externalViewUrl;
		}
	}

	/**
	 * Get the cache AdBanner expiration date
	 * 
	 * @param bitmapUrl
	 * 
	 * @return Cache time to live or <code>null</code>
	 */
	private String getCachedBitmapExpirationDate (String bitmapUrl) {
		// Called only from getCachedBitmap, so it runs under the cachedBitmaps lock.
		SoftReference<String[]> bitmapUrlsSoftReference = cachedBitmapsExpirationDates.get(bitmapUrl);
		if (bitmapUrlsSoftReference != null) {
			String[] bitmapUrls = bitmapUrlsSoftReference.get();
			// Requires exactly three entries. If the soft reference was cleared, it drops the
			// bitmap entry and returns null, and isWithinTtl treats null as expired.
			if ((bitmapUrls != null) && (bitmapUrls.length == 3)) {
				return bitmapUrls[2];
			} else {
				cachedBitmaps.remove(bitmapUrl);
			}
		}

		return null;
	}
	
	/** 
	 * Get a cached AdBanner based on its URLImage if it is still valid
	 * 
	 * @param bitmapUrl Image URL
	 * 
	 * @return AdBanner
	 */
	public Bitmap getCachedBitmap(String bitmapUrl) {
		// Returns the bitmap only when the entry exists, its soft reference still holds it and its
		// TTL is valid. An expired or cleared entry is removed and reported to analytics. An
		// unknown URL simply returns null.
		synchronized (cachedBitmaps) {
			SoftReference<Bitmap> bitmapSoftReference = cachedBitmaps.get(bitmapUrl);
			if (bitmapSoftReference != null) {
				Bitmap ret = bitmapSoftReference.get();
				if (ret != null) {
					String expirationDate = getCachedBitmapExpirationDate(bitmapUrl);
					if (isWithinTtl(expirationDate)) {
						Log.v(TAG, "getCachedBitmap() - Cached AdBitmap is within its expiration date");
						return ret;
					} else {
						Log.v(TAG, "getCachedBitmap() - Cached AdBitmap has passed its expiration date");
						// Only the bitmap entry is removed here; the expiration entry stays in its
						// map.
						cachedBitmaps.remove(bitmapUrl);
						AdsAnalyticsFacade.sendAdBannerError(tracker, ErrorType.UserOffline, AdsAnalyticsFacade.ErrorDetail.ExpiredTtl);
					}										
				} else {
					Log.w(TAG, "getCachedBitmap() - No bitmap found.");
					cachedBitmaps.remove(bitmapUrl);
					AdsAnalyticsFacade.sendAdBannerError(tracker, ErrorType.UserOffline, AdsAnalyticsFacade.ErrorDetail.InternalError);
				}
			}
			return null;			
		}
	}
	
	/**
	 * Built on first use with AD_TIME_FORMAT and kept for later calls.
	 */
	private static SimpleDateFormat getSimpleDateFormat() {
		if (simpleDateFormat == null) {
			simpleDateFormat = new SimpleDateFormat(AD_TIME_FORMAT);
		}
		return simpleDateFormat;
	}
	
	/**
	 * Returns true if the expirationDate is still valid 
	 * 
	 * @param expirationDate The bitmap expiration date
	 * @return true if the expirationDate is still valid
	 */
	@SuppressLint("SimpleDateFormat")
	private boolean isWithinTtl(String expirationDate) {
		// "0" means no expiry. An empty, null or unparseable value counts as expired. Any other
		// value is a date in AD_TIME_FORMAT that must lie after now.
		boolean ret = false;
		if(!TextUtils.isEmpty(expirationDate)) {
			if (expirationDate.equals(VALID_TTL_VALUE)) {
				return true;
			}
			SimpleDateFormat simpleDateFormat = getSimpleDateFormat();
			Date date = null;
			try {
				// Parsed in the device's default time zone, so the TTL is read as local time.
				date = simpleDateFormat.parse(expirationDate);
			} catch (ParseException e) {
				return ret;
			}
			Date now = new Date();
			// A date equal to the current instant is not after it, so it counts as expired.
			ret = date.after(now);
		}
		return ret;
	}
	
	/**
	 * Builds a fresh clickable view from the bitmap of lastCachedUrl, styled by the static flags.
	 * Returns null when nothing was cached or the cached entry is no longer valid.
	 */
	private synchronized  ImageView getBuildAd(final Context context) {
		if (lastCachedUrl != null) {		
			Bitmap bitmap = getCachedBitmap(lastCachedUrl);
			if (bitmap != null) {
				final ImageView ivBanner = new ImageView (context);
				ivBanner.setImageBitmap(bitmap);
				ivBanner.setClickable(true);
				ivBanner.setFocusable(true);
				// Removes the default background unless the container allows one.
				if (!allowBackground) {
					ivBanner.setBackgroundResource(android.R.color.transparent);
				}
				if (transparentFlag) {
					// Alpha 200 out of 255 makes the banner about 78% opaque.
					ivBanner.setAlpha(200);
				}
				if (allowOpenBrowser) {
					ivBanner.setOnClickListener(new OnClickListener() {
						public void onClick(View view) {
							try {
								// A click on a clickable banner resets the rotation count and
								// hides the container. It also sets hiddenByVisiting, so
								// authToDisplay keeps the banner off until enough rotations are
								// counted.
								if (clickableFlag) {
									AdCache.this.rotationValue = 0;
									hideAdContainerUnconditional();
									AdCache.hiddenByVisiting = true;
								}
								// lastCachedUrl is read when the click happens, so the target is
								// whatever was cached last at that moment.
								Intent intent = Intent.parseUri (lastCachedUrl, 0);
								intent.addCategory (Intent.CATEGORY_BROWSABLE);
								// Clearing the component, the selector and the URI grant flags
								// means the parsed intent cannot name a particular component or
								// pass URI permissions. Only apps that accept browsable intents
								// for its data can handle it.
								intent.setComponent (null);
								// Intent.setSelector is available only from API 15, hence the
								// version check.
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
									intent.setSelector (null);
								}
								intent.setFlags (intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
								context.startActivity (intent);
								AdsAnalyticsFacade.sendAdBannerClick(tracker);
							} catch (URISyntaxException exception) {
								Log.e (TAG, "getBuildAd() - Error creating Ad intent for " + lastCachedUrl + ".", exception);
							}
						}
					});
				}
				return ivBanner;
			}
		}
		return null;
	}
	
	/**
	 * Builds the full-size splash or popup view from the given bitmap rather than from the cache.
	 * It also refreshes the shared parentalControl from the given layout when one is passed.
	 */
	@SuppressLint("InlinedApi")
	private ImageView getBuildAdForSplash(final Activity activity, final Bitmap bitmap, final InterstitialsActions interstitialsActions, AdLinearLayout adLinearLayout)
	{
		if (adLinearLayout != null)
		{
			parentalControl = adLinearLayout.getParentalControl();
		}
		final ImageView ivBanner = new ImageView (activity);
        LinearLayout.LayoutParams parameters = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        parameters.gravity = Gravity.CENTER;
        ivBanner.setLayoutParams(parameters);
        // FIT_XY stretches the bitmap to fill the container without keeping its aspect ratio.
        ivBanner.setScaleType(ScaleType.FIT_XY);
		ivBanner.setClickable(true);
		ivBanner.setFocusable(true);
		ivBanner.setBackgroundResource(android.R.color.transparent);
		ivBanner.setImageBitmap(bitmap);
		if (allowOpenBrowser)
		{
			ivBanner.setOnClickListener(new OnClickListener()
			{
				public void onClick(View view)
				{
					// With no parentalControl name the click goes straight to
					// interstitialsActions.onClick(). Otherwise the named activity method decides
					// what happens.
					if (TextUtils.isEmpty(parentalControl))
					{
						interstitialsActions.onClick();
					}
					else
					{
						try
						{
							// getMethod finds only public methods, inherited ones included, that
							// take a single InterstitialsActions. Any reflection failure is logged
							// and the click does nothing.
							Method m = activity.getClass().getMethod(parentalControl, InterstitialsActions.class);
							m.invoke(activity, interstitialsActions);
						}
						catch (NoSuchMethodException e)
						{
							Log.v(TAG, "NoSuchMethodException() - Start");
						}
						catch (IllegalArgumentException e)
						{
							Log.v(TAG, "IllegalArgumentException() - Start");
						}
						catch (IllegalAccessException e)
						{
							Log.v(TAG, "IllegalAccessException() - Start");
						}
						catch (InvocationTargetException e)
						{
							Log.v(TAG, "InvocationTargetException() - Start");
						}
					}
				}
			});
		}
		return ivBanner;
	}
	
	/**
	 * Returns null, and starts no service, when the activity has no ad container.
	 */
	public ContentObserver buildContentObserverAndLaunchAd(Activity activity) {
		ContentObserver contentObserver = buildContentObserver(activity);
		if (contentObserver != null) {
			getAd (activity, contentObserver, adConfiguration.getNotificationURI());
		} else {
			Log.w(TAG, "buildContentObserverAndLaunchAd() - ContentObserver is null. No banner.");
		}
		return contentObserver;
	}

	/**
	 * Pings come from the last cacheBitmap call; empty URLs are skipped by PingUrlThread.
	 */
	private void pingImpressions(Context context) {
		Log.v (TAG, "pingImpressions() - viewURL=" + lastCachedViewUrl + ", ExternalImpressionUrl=" + lastCachedExternalImpressionUrl);
		pingUrl (context, enableTrafficStatsIfPossible, lastCachedViewUrl, lastCachedExternalImpressionUrl);
	}
	
	/**
	 * Each call starts its own new thread, which visits the URLs one after another.
	 */
	private void pingUrl (Context context, boolean enableTrafficStatsIfPossible, String ...urlStringList) {
		PingUrlThread networkThread = new PingUrlThread (context, enableTrafficStatsIfPossible, urlStringList);
		networkThread.start();
	}
	
	public void showPopUpAd(Activity activity, AdLinearLayout adLinearLayout, View anchor, InterstitialPopupWindow popup, Bitmap bitmap, InterstitialsActions interstitialsActions, String...impressions)
	{
		Log.v(TAG, "showSplashAd() - Start.");
		// Both views are looked up inside the popup's root. If either is missing, nothing is shown
		// and no impression is pinged.
		interstitialRoot = (RelativeLayout) popup.getRoot().findViewById(R.id.ad_interstitial_popup);
		adContainerSplash = (AdLinearLayout) popup.getRoot().findViewById(R.id.iv_ad_full_container);
		ImageView ivBanner = getBuildAdForSplash(activity, bitmap, interstitialsActions, adLinearLayout);
		if (ivBanner != null && adContainerSplash != null && interstitialRoot != null)
		{
			adContainerSplash.addView(ivBanner);
			interstitialRoot.setVisibility(View.VISIBLE);
			popup.showPopUpWindow(anchor);
			// Impressions are pinged only after the popup is shown.
			pingUrl(activity.getApplicationContext(), this.enableTrafficStatsIfPossible, impressions);
		}
		else
		{
			Log.v(TAG, "showPopUpAd() - Unable to get the Ad.");
		}
	}
	
	public void showSplashAd(Activity activity, AdLinearLayout adLinearLayout, Bitmap bitmap, InterstitialsActions interstitialsActions, String...impressions)
	{
		Log.v(TAG, "showSplashAd() - Start.");
		// The same steps as showPopUpAd, but the views come from the activity's own layout and no
		// popup window is opened.
		interstitialRoot = (RelativeLayout) activity.findViewById(R.id.iv_ad_full_root);
		adContainerSplash = (AdLinearLayout) activity.findViewById(R.id.iv_ad_full_container);
		ImageView ivBanner = getBuildAdForSplash(activity, bitmap, interstitialsActions, adLinearLayout);
		if (ivBanner != null && adContainerSplash != null && interstitialRoot != null)
		{
			adContainerSplash.addView(ivBanner);
			interstitialRoot.setVisibility(View.VISIBLE);
			pingUrl(activity.getApplicationContext(), this.enableTrafficStatsIfPossible, impressions);
		}
		else
		{
			Log.v(TAG, "showSplashAd() - Unable to get the Ad.");
		}
	}
	
	public ContentObserver buildContentObserver (final Activity activity) {
		// The shared adContainer is replaced on every call, so the latest activity's container
		// serves all instances.
		adContainer = (AdLinearLayout)activity.findViewById(R.id.iv_ad_container);
		ContentObserver contentObserver = null;
		if (adContainer != null) {
			transparentFlag = adContainer.isTransparent();
			temporalFlag = adContainer.isTemporal();
			clickableFlag = adContainer.isClickable();
			hideableFlag = adContainer.isHideableFlag();
			allowBackground = adContainer.allowBackground();
			allowOpenBrowser = adContainer.allowOpenBrowser();
			parentalControl = adContainer.getParentalControl();
			temporalValueInSeconds = adContainer.getTemporalValueInSeconds();
			
			if (!allowBackground) {
				adContainer.setBackgroundResource(android.R.color.transparent);
			}
			// The container stays hidden until the observer fires with a displayable banner.
			adContainer.setVisibility(View.GONE);
			adContainer.setAddStatesFromChildren(true);
			
			// A handler on the main looper makes onChange run on the UI thread, which the view
			// changes below require.
			contentObserver = new ContentObserver (new Handler (Looper.getMainLooper())) {
				
				@SuppressLint("InlinedApi")
				@Override
				public void onChange (boolean selfChange) {
					// Unregistering first makes the observer fire once; the next banner needs
					// another getAd call.
					activity.getContentResolver().unregisterContentObserver(this);
					Log.v (TAG, "onChange() - Ad just knock.");
					ImageView ad = getBuildAd (activity);
					// A missing bitmap and a banner blocked by authToDisplay are both reported as
					// InvalidContainer.
					if (ad != null && authToDisplay()) {
						if (adContainer != null) {
					        LinearLayout.LayoutParams parameters = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
							parameters.gravity = Gravity.CENTER;
							ad.setLayoutParams(parameters);
							// Replaces any banner shown earlier in this container.
							adContainer.removeAllViews();
							adContainer.addView (ad);
							if (!allowBackground) {
								adContainer.setBackgroundResource(android.R.color.transparent);
							}
							adContainer.setVisibility(View.VISIBLE);
							if (temporalFlag) {
								// Temporal banners hide themselves after temporalValueInSeconds
								// through TimerThread.
								executeThread(temporalValueInSeconds);
							}
							AdsAnalyticsFacade.sendAdBannerMetric(tracker, false);
							AdsAnalyticsFacade.sendAdBannerType(tracker, true);
							pingImpressions(activity.getApplicationContext());
						} else {
							AdsAnalyticsFacade.sendAdBannerError(tracker, ErrorType.UserOffline, AdsAnalyticsFacade.ErrorDetail.InvalidContainer);
						}
					} else {
						AdsAnalyticsFacade.sendAdBannerError(tracker, ErrorType.UserOffline, AdsAnalyticsFacade.ErrorDetail.InvalidContainer);
					}
					// Sends queued analytics after every notification, whether or not a banner was
					// shown.
					SapoAnalytics.getInstance(activity).dispatch();
				}
			};
		} else {
			AdsAnalyticsFacade.sendAdBannerError(tracker, ErrorType.UserOffline, AdsAnalyticsFacade.ErrorDetail.InvalidContainer);
			SapoAnalytics.getInstance(activity).dispatch();
		}
		return contentObserver;
	}
	
	/**
	 * The observer is registered before the service starts, so a notification the service sends
	 * right away reaches it. notifyForDescendents is false, so only the exact URI triggers it.
	 */
	public void getAd (Activity activity, ContentObserver contentObserver, String uri) {
		Log.v (TAG, "getAd() - Getting Ad from URI=" + uri);
		ContentResolver contentResolver = activity.getContentResolver ();
		if (contentResolver != null) {
			Log.v (TAG, "getAd() - Starting  AdService");
			Intent intent = new Intent (activity, BaseAdUpdateService.class);
			// The service is given the configuration id to look up this instance through
			// getInstance.
			intent.putExtra (BaseAdUpdateService.EXTRA_CONFIGURATION_UNIQUE_ID, adConfiguration.uniqueId());
			contentResolver.registerContentObserver (Uri.parse(uri), false, contentObserver);
			activity.startService (intent);
		} else {
			Log.e (TAG, "getAd() - ContentResolver is NULL");
		}
	}

	/**
	 * Posted by TimerThread through mHandler when a timed banner should disappear.
	 */
	protected static final Runnable hideAdContainer = new Runnable() {
			public void run() {
				hideAdContainer();
		} 
	};
	
	private static void hideAdContainer()
	{
		// Hides only when no timer is still sleeping, and only for temporal banners.
		if (adContainer != null && AdCache.runningThread == 0) {
			if (temporalFlag == true) {
				adContainer.setVisibility(View.GONE);
			}
		}	
	}	
	
	public void hideHideableAdContainer() {
		// Hides only when the container was declared hideable.
		if (adContainer != null && hideableFlag == true) { 
			adContainer.setVisibility(View.GONE);
		}
	}

	public void hideAdContainerUnconditional() {
		if (adContainer != null) { 
			adContainer.setVisibility(View.GONE);
		}
	}
	
	public void hideSplashAdContainerUnconditional() {
		if (adContainerSplash != null) { 
			adContainerSplash.setVisibility(View.GONE);
		}
		if (interstitialRoot != null) {
			interstitialRoot.setVisibility(View.GONE);
		}
	}

	public void showAdContainerUnconditional() {
		if (adContainer != null) { 
			adContainer.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * The old timer is flagged, not interrupted. It still sleeps, decrements runningThread and
	 * skips its post. For example, executeThread(10) and another executeThread(10) four seconds
	 * later: at 10 s the first timer wakes and does not post; at 14 s the second posts and the
	 * banner hides.
	 */
	protected void executeThread(int seconds) {
		Log.v (TAG, "executeThread() - Hidding current AdBanner in " + seconds + " seconds.");
		if (AdCache.timerThread != null) {
			AdCache.timerThread.stopTimerThread();
		}
		AdCache.timerThread = new TimerThread(seconds);
		AdCache.timerThread.start();
	}
	
	/**
	 * Rotation count for this instance, raised by notifyCount and reset by clicks, resetCount and
	 * reaching the threshold.
	 */
	private int rotationValue;
	/**
	 * Zero or below means notifyCount never reports a refresh, and authToDisplay falls back to
	 * DEFAULT_THRESHOLD_ROTATION_VALUE.
	 */
	private int rotationRefreshThresholdValue;
	
	/**
	 * Define the rotation threshold value for Ad Banner visibilityDisplay
	 * 
	 * @param rotationRefreshThresholdValue Threshold value
	 */
	public void setRotationThresholdValue (int rotationRefreshThresholdValue)
	{
		this.rotationRefreshThresholdValue = rotationRefreshThresholdValue;
	}

	/**
	 * Increment the Ad Banner rotation count by a given value
	 * 
	 * @param count Increment value
	 * 
	 * @return true if the Ad Banner must be refreshed, false otherwise
	 */
	public boolean notifyCount (int count)
	{
		boolean ret = false;
		// With threshold 3, notifyCount(1) three times returns false, false, then true, and the
		// count goes back to 0. With threshold 0 the count only grows.
		this.rotationValue += count;
		if (this.rotationRefreshThresholdValue > 0)
		{
			if (this.rotationValue >= this.rotationRefreshThresholdValue)
			{
				this.rotationValue = 0;
				ret = true;
			}
		}
		return ret;
	}
	
	public int getDefaultThresholdRotationValue() {
		return DEFAULT_THRESHOLD_ROTATION_VALUE;
	}
	
	public int getCount() {
		return this.rotationValue;
	}	
	
	/**
	 * Blocks display only while hiddenByVisiting is set and the count is under the threshold. For
	 * example, with no threshold set the default 3 applies: a count of 2 blocks, 3 allows. It
	 * never clears hiddenByVisiting itself.
	 */
	private boolean authToDisplay() {
		boolean ret = true;
		if (isHiddenByVisiting()) {
			if (this.rotationRefreshThresholdValue > 0) {
				if (this.rotationValue < this.rotationRefreshThresholdValue) {
					ret = false;	
				} 
			} else {
				if (this.rotationValue < getDefaultThresholdRotationValue()) {
					ret = false;	
				} 
			}
		}
		return ret;
	}
	
	public void resetCount() {
		this.rotationValue = 0;
	}
	
	public boolean isHiddenByMovement() {
		return hiddenByMovement;
	}
	
	public void setHiddenByMovement(boolean isHidden) {
		// Static, so this affects every instance.
		AdCache.hiddenByMovement = isHidden;
	}
	
	public boolean isHiddenByVisiting() {
		return hiddenByVisiting;
	}
	
	public void setHiddenByVisiting(boolean isHidden) {
		// Static, so setting it through one instance affects authToDisplay of all instances.
		AdCache.hiddenByVisiting = isHidden;
	}

	public boolean isAdContainerVisible() {
		return (adContainer != null) && (adContainer.getVisibility() == View.VISIBLE);
	}
	
	/**
	 * Sleeps for a given number of seconds, then asks the main thread to hide the temporal banner
	 * unless it was stopped first.
	 */
	private static class TimerThread extends Thread {
		
		private int seconds;
		private volatile boolean stopThread;
		
		public TimerThread(int seconds) {
			super();
			this.seconds = seconds;
			this.stopThread = false;
		}

		public void stopTimerThread() {
			this.stopThread = true;
		}
		
		public void run() {
			// runningThread is changed here under the class lock and read by hideAdContainer on the
			// main thread; hideAdContainer only hides while it is 0, so an overlapping timer that
			// is still sleeping keeps the banner visible.
			synchronized (AdCache.class) {
				AdCache.runningThread++;
			}
			try {
				// The delay is seconds times 1000 ms; zero or less hides on the next pass.
				Thread.sleep(this.seconds * 1000);
			} catch (InterruptedException e) {
				// The finally block still runs after this return, so an interrupted timer also
				// decrements the count and may post the hide.
				return;
			} finally {
				synchronized (AdCache.class) {
					AdCache.runningThread--;
				}
				if (!this.stopThread) {
					// mHandler was created with no looper argument, so it posts to the looper of
					// the thread that first loaded AdCache.
					mHandler.post(hideAdContainer);
				}
			}
	     } 
	}

	/**
	 * Sends a GET to each URL given and discards the response body; results are only logged.
	 */
	private static class PingUrlThread extends Thread {
		
		/**
		 * Timeout in milliseconds handed to HttpClientConfigurationV2.
		 */
		private static final int CONNECTION_TIMEOUT = 4000;
		private String[] urlStringList;
		private Context context;

		private boolean enableTrafficStatsIfPossible;
		
		/**
		 * Builds the client through the shared MyHttpClient and HttpClientConfigurationV2
		 * instances for the given HTTPS setting.
		 */
		public synchronized HttpClient createHttpClient (Context context, boolean enableHttps, boolean ignoreSslFailedHandshake) {
			Log.v (TAG, "createHttpClient() - Configuring HttpClient");
			return MyHttpClient.getInstance (HttpClientConfigurationV2.getInstance (context.getApplicationContext(), CONNECTION_TIMEOUT)).getHttpClient (enableHttps, ignoreSslFailedHandshake);
		}
		
		public PingUrlThread (Context context, boolean enableTrafficStatsIfPossible, String ...urlStringList) {
			this.enableTrafficStatsIfPossible = enableTrafficStatsIfPossible;
			this.urlStringList = urlStringList;
			this.context = context;
		}

		public void run() {
			// Null or empty URLs are skipped. Each URL has its own try block, so one failure does
			// not stop the rest.
			for (String urlString : urlStringList) {
				if (!TextUtils.isEmpty (urlString)) {
					try {
						if (this.enableTrafficStatsIfPossible) {
							if (VersionCodes.SUPPORTS_FROYO) {
								// Tags this thread's traffic with the hash of "ADS" so ad pings
								// show up under one TrafficStats tag.
								TrafficStatsCompat.setThreadStatsTag(TRAFFIC_STATS_TAG.hashCode());
								Log.v (TAG, "callWebService() - TrafficStats tag for ADS is: " + Integer.toHexString (TRAFFIC_STATS_TAG.hashCode()));
							}
						}
						HttpClient httpClient = createHttpClient (context.getApplicationContext(), urlString.startsWith ("https://"), false);
				        HttpGet httpRequest = new HttpGet (urlString);
				        HttpResponse httpResponse = httpClient.execute (httpRequest);
				        if (httpResponse.getStatusLine().getStatusCode () != HttpStatus.SC_OK) {
				        	Log.w (TAG, "PingUrlThread.run() - URL " + urlString + " ping FAILED. Response status:" + httpResponse.getStatusLine().toString());
				        } else {
				        	Log.v (TAG, "PingUrlThread.run() - URL " + urlString + " ping was successfull");
				        }
				        HttpEntity httpEntity = httpResponse.getEntity ();
				        if (httpEntity != null) {
				           // Consuming the entity releases the connection for reuse by the client.
				           httpEntity.consumeContent();
				        }
					} catch (ClientProtocolException exception) {
						Log.e (TAG, "PingUrlThread.run() - ClientProtocolException. Ping FAILED to: " + urlString, exception);
					} catch (IllegalStateException exception) {
						Log.e (TAG, "PingUrlThread.run() - IllegalStateException. Ping FAILED to: " + urlString + ". HTTP Client configured with HTTPS to " + (urlString.startsWith ("https://")), exception);
					} catch (MalformedURLException exception) {
						Log.e (TAG, "PingUrlThread.run() - MalformedURLException. Ping FAILED to: " + urlString, exception);
					} catch (IOException exception) {
						Log.e (TAG, "PingUrlThread.run() - IOException. Ping FAILED to: " + urlString, exception);
					} catch (Exception exception) {
						Log.e (TAG, "PingUrlThread.run() - Exception. Ping FAILED to: " + urlString, exception);
					} finally {
						// The tag is cleared after each URL, whether the ping succeeded or not.
						if (this.enableTrafficStatsIfPossible) {
							if (VersionCodes.SUPPORTS_FROYO) {
								TrafficStatsCompat.clearThreadStatsTag();
							}
						}
					}
				}
			}
	    } 
	}
}
