/*
 * Application subclass that answers every IAutoPromotionApplication call by forwarding it to one
 * DAutoPromotionApplication, which holds the cached promotion and the launch flag. On creation it
 * runs the context-injection advice, then the base class setup, then the delegate's
 * initialisation. That initialisation receives this object as an IAutoPromotionApplication, so the
 * download worker can report results back through the forwarding methods below. Only
 * getApplication is answered here rather than by the delegate.
 */
package pt.sapo.mobile.android.sapokit.ads.promotions.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import pt.sapo.mobile.android.sapokit.ads.promotions.bean.AutoPromotionBean;
import pt.sapo.mobile.android.sapokit.aspect.InjectContext;
import pt.sapo.mobile.android.sapokit.sapoApplication.SapoApplication;

/**
 * Autopromotion {@link Application} delegates all management of the autopromotion cached information to a
 * {@link DAutoPromotionApplication}.
 */
public class AutoPromotionAdsApplication extends SapoApplication implements IAutoPromotionApplication {
	/**
	 * Created together with the object, so it already exists when onCreate runs. It owns all
	 * promotion state, so every interface method must route through this one instance.
	 */
	private DAutoPromotionApplication autoPromotionDelegate = new DAutoPromotionApplication();

	@Override
	public void onCreate() {
		// runs the InjectContext before-advice for this application
		InjectContext.aspectOf().ajc$before$pt_sapo_mobile_android_sapokit_aspect_InjectContext$1$ea472134(this);
		super.onCreate();
		// Passing this satisfies the delegate's instanceof check. Any other application would only
		// be logged, and nothing would be loaded.
		initAutoPromotionApplication(this);
	}

	@Override
	public void initAutoPromotionApplication(Application application) {
		autoPromotionDelegate.initAutoPromotionApplication(application);
	}

	@Override
	public void readAutoPromotionBeanSavedInstance(Application context) {
		autoPromotionDelegate.readAutoPromotionBeanSavedInstance(context);
	}

	@Override
	public AutoPromotionBean enteringAppLaunch(Activity activity) {
		return autoPromotionDelegate.enteringAppLaunch(activity);
	}

	@Override
	public AutoPromotionBean resumingAppLaunch(Activity activity) {
		return autoPromotionDelegate.resumingAppLaunch(activity);
	}

	@Override
	public void promotionDownloadFailed(Context context) {
		autoPromotionDelegate.promotionDownloadFailed(context);
	}

	@Override
	public void promotionDownloadSucceed(Context context, AutoPromotionBean autoPromotionBean) {
		autoPromotionDelegate.promotionDownloadSucceed(context, autoPromotionBean);
	}

	@Override
	public void promotionBitmapDownloadFailed(Context context) {
		autoPromotionDelegate.promotionBitmapDownloadFailed(context);
	}

	@Override
	public void promotionBitmapDownloadSucceed(Context context, String bitmapFile) {
		autoPromotionDelegate.promotionBitmapDownloadSucceed(context, bitmapFile);
	}

	@Override
	public Application getApplication() {
		// Answered here because the delegate's own getApplication always throws.
		return this;
	}

	@Override
	public AutoPromotionBean getAutoPromotionBean() {
		return autoPromotionDelegate.getAutoPromotionBean();
	}

	@Override
	public boolean consumeEventApplicationLaunch() {
		return autoPromotionDelegate.consumeEventApplicationLaunch();
	}

	@Override
	public void markApplicationLaunch() {
		autoPromotionDelegate.markApplicationLaunch();
	}
}
