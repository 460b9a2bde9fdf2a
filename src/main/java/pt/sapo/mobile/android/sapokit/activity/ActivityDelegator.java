package pt.sapo.mobile.android.sapokit.activity;

import android.app.Activity;
import android.content.Context;
import android.database.ContentObserver;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.LinearLayout;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicBoolean;

import pt.sapo.mobile.android.sapokit.ads.AdCache;
import pt.sapo.mobile.android.sapokit.ads.IAdBanner;
import pt.sapo.mobile.android.sapokit.ads.IAdBannerManageable;
import pt.sapo.mobile.android.sapokit.ads.IAdConfiguration;
import pt.sapo.mobile.android.sapokit.ads.IAdConfigurationBuilder;
import pt.sapo.mobile.android.sapokit.ads.R;
import pt.sapo.mobile.android.sapokit.annotation.AdBanner;
import pt.sapo.mobile.android.sapokit.common.Log;
import pt.sapo.mobile.android.sapokit.common.PackageNameUtils;

/**
 * Delegator do comportamento das actividades.
 */
public class ActivityDelegator implements IAdConfigurationBuilder {

	private static final String TAG = "ActivityDelegator"; //$NON-NLS-1$
	
	private Activity activity;

	private boolean isListActivity;
	
	private boolean instanceOfAdbanner;

	private ContentObserver adContentObserver;

    /**
	 * State for banner (if is visible or not, if is animated or not). Atomic
	 * variable to ensure the one and only one banner hiding.
	 */
	private AtomicBoolean bannerIsHidden;

	private AdCache adCache;

	private boolean manageableAdBanner;

	/**
	 * Valor de rotacao customizado do AdBanner
	 */
	private int rotationValue;
	

	/**
	 * Executar a logica associada ao onCreate da actividade.
	 * 
	 * @param savedInstanceState savedInstanceState
	 * @param activity activity associada
	 * @param isListActivity isListActivity
	 */
	protected void onCreate(Bundle savedInstanceState, Activity activity, boolean isListActivity) {

		Log.d(TAG, "onCreate() - Start"); //$NON-NLS-1$

		this.activity = activity;
		this.isListActivity = isListActivity;
		
		boolean instanceOfAdBannerSimple=false;
		boolean instanceOfAdBannerManageable= false;
		
		
		// IAdBannerManageable is tested first, so an activity implementing both interfaces is
		// treated only as manageable: no rotation setup, no count reset, and no automatic ad in
		// onResume.
		if( activity instanceof IAdBannerManageable){
			instanceOfAdBannerManageable=true;
		} else if (activity instanceof IAdBanner) {
			instanceOfAdBannerSimple=true;
		}
			
		if (instanceOfAdBannerSimple) {

            IAdConfiguration adConfiguration = getAdConfiguration();
			
			if (adConfiguration != null) {
				adCache = AdCache.getInstance(activity, adConfiguration);
				
				// em ListActivity nao se usam as contagens nem a rotacao
				if (!this.isListActivity) {
					
					//obter o rotation definido para o AdBanner na actividade
					AdBanner adBanner = activity.getClass().getAnnotation(
							AdBanner.class);
					// Throws NullPointerException if a non-list IAdBanner activity has no AdBanner
					// annotation; the annotation is required here.
					rotationValue = adBanner.rotation();
					
					Log.d(TAG, "onCreate() - Rotation=" + rotationValue); //$NON-NLS-1$

					// rotacao 0 mantem o limiar de rotacao por omissao do adCache
					if (rotationValue > 0) {
						adCache.setRotationThresholdValue(rotationValue);
					}
					// Count restarts on every create, so rotation is measured per activity
					// instance.
					adCache.resetCount();
				}
				this.manageableAdBanner = false;
			}
		}
		
		if (instanceOfAdBannerManageable) {
            IAdConfiguration adConfiguration = getAdConfiguration();
			
			if (adConfiguration != null) {
				adCache = AdCache.getInstance(activity, adConfiguration);
				this.manageableAdBanner = true;
			}
		}
		
		// Only set after a type match, even when getAdConfiguration returned null; onResume relies
		// on this flag, not on adCache.
		if( instanceOfAdBannerManageable || instanceOfAdBannerSimple)
			instanceOfAdbanner=true;
		else
			instanceOfAdbanner = false;
	}
	
	

	/**
	 * Executar a logica associada ao onResume da actividade.
	 */
	protected void onResume() {

        if (instanceOfAdbanner) {

			boolean notList = true;

            if (isListActivity) {
				// em ListActivity so se aplica se o contentor do banner existir
                LinearLayout ll = (LinearLayout) activity.findViewById(R.id.iv_ad_container);
				// A list activity without the ad container view gets no banner state and no ad
				// launch.
				if (ll == null) {
					notList = false;
				}
			}

			if (notList) {

				// reiniciar o estado do banner
				initBannerState();

				// Retries the configuration lookup when onCreate could not obtain a cache.
				if (adCache == null) {
                    IAdConfiguration adConfiguration = getAdConfiguration();
					if (adConfiguration != null) {
						adCache = AdCache.getInstance(activity, adConfiguration);
					}
				}

				// o caso do adCache ser nulo s acontece em caso de um erro no
				// getAdConfiguration
				if (!manageableAdBanner && adCache != null) {
					// With no configuration there is no cache and so no banner to launch.
					buildAndlaunchAd();
				}
			}
		}
	}



	/**
	 * Executar a logica associada ao onStop da actividade.
	 */
	protected void onStop() {
		// Only unregisters; adContentObserver keeps its reference, so a later buildAndlaunchAd or
		// requestNewAdbanner unregisters it again before replacing it.
		if (instanceOfAdbanner  && adCache != null) {

			if (adContentObserver != null) {
				Log.d(TAG, "onStop() - Unregistering Ad ContentObserver"); //$NON-NLS-1$
				activity.getContentResolver().unregisterContentObserver(adContentObserver);
			}
		}
	}

	/**
	 * Executar a logica associada aos eventos de teclado da actividade.
	 * 
	 * @param event
	 *            teclado desencadeador
	 * @param result
	 *            resultado associado ao desencadear do evento por parte
	 *            do sistema
	 * @return se o evento foi processado
	 */
	public boolean dispatchKeyEvent(KeyEvent event, boolean result) {

		hideAdBanner("dispatchKeyEvent"); //$NON-NLS-1$

		// The system's dispatch result is passed through unchanged; hiding the banner never
		// consumes the event.
		return result;
	}

	/**
	 * Executar a logica associada aos eventos externos (TrackBall) da actividade.
	 * 
	 * @param ev
	 *            evento desencadeador
	 * @param result
	 *            resultado associado ao desencadear do evento por parte
	 *            do sistema
	 * @return se o evento foi processado
	 * @see android.app.Activity#dispatchTrackballEvent(android.view.MotionEvent)
	 */
	public boolean dispatchTrackballEvent(MotionEvent ev, boolean result) {
		hideAdBanner("dispatchTrackballEvent"); //$NON-NLS-1$

		return result;
	}

	/**
	 * Executar logica associada ao evento de toque no ecra da actividade.
	 * 
	 * @param ev
	 *            evento desencadeador
	 * @param result
	 *            resultado associado ao desencadear do evento por parte
	 *            do sistema
	 * @return se o evento foi processado
	 */
	public boolean dispatchTouchEvent(MotionEvent ev, boolean result) {
		hideAdBanner("dispatchTouchEvent"); //$NON-NLS-1$

		return result;
	}

	@Override
	public IAdConfiguration getAdConfiguration() {
        IAdConfiguration result = null;
		try {
			// Looks up the class "<app package>.AdConfiguration" by reflection and calls its
			// static getInstance(Context). Every failure is logged and turns into a null result.
			Class<?> adConfigurationClass = Class.forName(PackageNameUtils
					.getPackageName(activity) + ".AdConfiguration"); //$NON-NLS-1$
			Method getInstance = adConfigurationClass.getMethod("getInstance",
					Context.class);
			result = (IAdConfiguration) getInstance.invoke(null, activity);

		} catch (ClassNotFoundException e) {
			Log.e(TAG,
					"getAdConfiguration() - ClassNotFoundException. Unable to get an instance of AdConfiguration.", e); //$NON-NLS-1$
		} catch (SecurityException e) {
			Log.e(TAG,
					"getAdConfiguration() - SecurityException. Unable to get an instance of AdConfiguration.", e); //$NON-NLS-1$
		} catch (NoSuchMethodException e) {
			Log.e(TAG,
					"getAdConfiguration() - NoSuchMethodException. Unable to get an instance of AdConfiguration.", e); //$NON-NLS-1$
		} catch (IllegalArgumentException e) {
			Log.e(TAG,
					"getAdConfiguration() - IllegalArgumentException. Unable to get an instance of AdConfiguration.", e); //$NON-NLS-1$
		} catch (IllegalAccessException e) {
			Log.e(TAG,
					"getAdConfiguration() - IllegalAccessException. Unable to get an instance of AdConfiguration.", e); //$NON-NLS-1$
		} catch (InvocationTargetException e) {
			Log.e(TAG,
					"getAdConfiguration() - InvocationTargetException. Unable to get an instance of AdConfiguration.", e); //$NON-NLS-1$
		}
		return result;
	}

	private void initBannerState() {
		bannerIsHidden = new AtomicBoolean(false);
	}

	private void hideAdBanner(String origin) {

		// hideAdBanner does nothing unless a banner is registered and its container is showing.
		if (bannerIsHidden != null && adCache != null
				&& adContentObserver != null
				&& adCache.isAdContainerVisible()) {

			// compareAndSet succeeds on the first event and only flips the flag; the banner is
			// hidden on the second event. Setting the field to null then blocks further hides
			// until initBannerState runs again.
			if (!bannerIsHidden.compareAndSet(false, true)) {
				Log.v(TAG, origin + "() - Hidding Ad Banner if hideableFlag is true"); //$NON-NLS-1$
				adCache.hideHideableAdContainer();
				// NOTE: Control first interface click
				adCache.setHiddenByMovement(true);
				bannerIsHidden = null;
			}
		}
	}

	private void buildAndlaunchAd() {
		// Drops the old observer before building a new one, so a repeated resume keeps only one
		// registration.
		if (adCache != null && adContentObserver != null) {
			Log.d(TAG, "buildAndlaunchAd() - Unregistering Ad ContentObserver"); //$NON-NLS-1$
			activity.getContentResolver().unregisterContentObserver(adContentObserver);
		}
		Log.d(TAG, "buildAndlaunchAd() - Building ContentObserver and launch Ad"); //$NON-NLS-1$
		adContentObserver = adCache.buildContentObserverAndLaunchAd(activity);
	}

	private void requestNewAdbanner() {
	
		if (adContentObserver != null) {
			// Unlike buildAndlaunchAd, this also hides the current container before swapping in
			// the new ad.
			adCache.hideAdContainerUnconditional();
			activity.getContentResolver().unregisterContentObserver(adContentObserver);
		}

		restartBannerAnimation();
		adContentObserver = adCache.buildContentObserverAndLaunchAd(activity);
		
		// Both hidden flags are cleared after relaunching, so a new banner starts out visible.
		adCache.setHiddenByMovement(false);
		adCache.setHiddenByVisiting(false);
	}

	private void restartBannerAnimation() {

		// reset the layout animation of the ad container
		final LayoutAnimationController controller = AnimationUtils
				.loadLayoutAnimation(activity, R.anim.layout_ad_anim);
		final LinearLayout ll = (LinearLayout) activity
				.findViewById(R.id.iv_ad_container);

		// Throws NullPointerException if the layout has no R.id.iv_ad_container view.
		ll.setLayoutAnimation(controller);
	}

	/**
	 * Controlar a rotacao dos adbanners para actividades normais
	 * 
	 * @param incValue valor a incrementar por cada chamada ao metodo
	 */
	public void incrementCoversCountSapoActivity(int incValue) {

		// Re-arms hiding for the next interaction after each navigation count.
		initBannerState();

		// Without a loaded configuration there is no banner to rotate.
		if (adCache == null) {
			return;
		}
		if (adCache.notifyCount(incValue)) {
			Log.d(TAG, "incrementCoversCountSapoActivity() - Requesting new banner."); //$NON-NLS-1$
			requestNewAdbanner();
		} else if (adCache.isHiddenByVisiting()
		// rotacao = 0 usa o limiar de rotacao por omissao
				&& (rotationValue == 0 ? adCache.getCount() >= adCache
						.getDefaultThresholdRotationValue() : adCache
						.getCount() >= rotationValue)) {
			Log.d(TAG,
					"incrementCoversCountSapoActivity() - Banner is hidden by clicking on it, but it's time to show it again. Requesting new banner."); //$NON-NLS-1$
			requestNewAdbanner();
		} else if (!adCache.isHiddenByVisiting()
				&& adCache.isHiddenByMovement()) {
			Log.d(TAG,
					"incrementCoversCountSapoActivity() - Banner is hidden by movement, but it's time to show it again. Showing the same banner."); //$NON-NLS-1$
			
			// Without a registered observer no ad was ever loaded, so there is nothing to reshow.
			if (adContentObserver != null) {

				// we have an ad to show
				restartBannerAnimation();
				adCache.showAdContainerUnconditional();
				adCache.setHiddenByMovement(false);
			}
		} 
	}

	/**
	 * Obter novo Ad Banner.
	 */
	public void launchAdBanner() {

		// Only manageable activities may launch on demand; simple ones are driven by onResume and
		// the counts.
		if (adCache != null && manageableAdBanner) {
			if (adContentObserver != null) {
				requestNewAdbanner();
			} else {
				buildAndlaunchAd();
			}
		} else {
			// doesn't support
			Log.e(TAG, "launchAdBanner() - Cannot launch the AdBanner through this method when this is not a manageable AdBanner"); //$NON-NLS-1$
		}
	}
}
