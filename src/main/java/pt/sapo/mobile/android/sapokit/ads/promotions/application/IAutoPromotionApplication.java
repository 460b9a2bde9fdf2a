package pt.sapo.mobile.android.sapokit.ads.promotions.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import pt.sapo.mobile.android.sapokit.ads.promotions.bean.AutoPromotionBean;

/**
 * The application should delegate all autopromotion functionality explained here. Important to notice that
 * the application must be responsable to route incoming dowload messages (successful or failed ones) to this
 * delegate. Also this system expects that the applicaiton will call the rest of app lifecycle callbacks so
 * that it can handle correctly the state of the show/hide of the promotion.
 * 
 * Ideally this is the typical use of this API:
 * 
 * <code>
 *   public class AppApplication extends SapoApplication implements IAutoPromotionApplication {
 *   
 *       private DAutoPromotionApplication autoPromotionDelegate = new DAutoPromotionApplication();
 *   
 *       \@Override
 *       public void onCreate() {
 *           super.onCreate();
 *           initAutoPromotionApplication(this);
 *       }
 *       
 *       \@Override
 *       public void initAutoPromotionApplication(Application application) {
 *           autoPromotionDelegate.initAutoPromotionApplication(application);
 *       }
 * 
 *       \@Override
 *       public void promotionDownloadFailed(Context context) {
 *           autoPromotionDelegate.promotionDownloadFailed(context);
 *       }
 *   
 *       \@Override
 *       public void promotionDownloadSucceed(Context context, AutoPromotionBean autoPromotionBean) {
 *           autoPromotionDelegate.promotionDownloadSucceed(context, autoPromotionBean);
 *       }
 *   
 *       \@Override
 *       public void promotionBitmapDownloadFailed(Context context) {
 *           autoPromotionDelegate.promotionBitmapDownloadFailed(context);
 *       }
 *   
 *       \@Override
 *       public void promotionBitmapDownloadSucceed(Context context, String bitmapFile) {
 *           autoPromotionDelegate.promotionBitmapDownloadSucceed(context, bitmapFile);
 *       }
 * 
 *      \@Override
 *      public void readAutoPromotionBeanSavedInstance(Application context) {
 *          autoPromotionDelegate.readAutoPromotionBeanSavedInstance(context);
 *      }
 * 
 *      \@Override
 *      public AutoPromotionBean enteringAppLaunch(Activity activity) {
 *          // called explicitly, only for the activity that is the application root
 *          return autoPromotionDelegate.enteringAppLaunch(activity);
 *      }
 *   
 *      \@Override
 *      public AutoPromotionBean resumingAppLaunch(Activity activity) {
 *          // called explicitly, for every other activity but the root
 *          return autoPromotionDelegate.resumingAppLaunch(activity);
 *      }
 *  }
 * </code>
 * 
 */
public interface IAutoPromotionApplication {
	/**
	 * In the case that the request to download the current promotion task fails this method will be called.
	 * 
	 * @param context
	 *            The application or activity (either is allowed) in order to guarantee that his message is
	 *            properly from the correct application.
	 */
	public void promotionDownloadFailed(Context context);

	/**
	 * In the case that the request to download the current promotion task succeeds this method will be
	 * called.
	 * 
	 * Afterwards this method asks the worker to fetch the bitmap used in the downloaded promotion, which will
	 * then trigger a {@link #promotionBitmapDownloadSucceed(Context, String)} or
	 * {@link #promotionBitmapDownloadFailed(Context)}.
	 * 
	 * @param context
	 *            The application or activity (either is allowed) in order to guarantee that his message is
	 *            properly from the correct application.
	 * @param autoPromotionBean
	 *            The instance containing the json metadata of the promotion
	 */
	public void promotionDownloadSucceed(Context context, AutoPromotionBean autoPromotionBean);

	/**
	 * In the case that the request to download the bitmap of the current promotion task fails this method
	 * will be called.
	 * 
	 * @param context
	 *            The application or activity (either is allowed) in order to guarantee that his message is
	 *            properly from the correct application.
	 */
	public void promotionBitmapDownloadFailed(Context context);

	/**
	 * In the case that the request to download the bitmap of the current promotion task succeeds this method
	 * will be called.
	 * 
	 * @param context
	 *            The application or activity (either is allowed) in order to guarantee that his message is
	 *            properly from the correct application.
	 * @param bitmapFile
	 *            the reference to the bitmap downloaded
	 */
	public void promotionBitmapDownloadSucceed(Context context, String bitmapFile);

	/**
	 * This method must be called only once at the real creation of the {@link Application}, and should be
	 * called before reading the instance.
	 * 
	 * @see #readAutoPromotionBeanSavedInstance(Application)
	 * 
	 * @param application
	 */
	public void initAutoPromotionApplication(Application application);

	/**
	 * Reads the promotion stored on disk and requests again any download (promotion or bitmap) that was
	 * pending, so that it can either resume it or download it again.
	 * 
	 * @param context
	 *            the application
	 */
	public void readAutoPromotionBeanSavedInstance(Application context);

	/**
	 * This method should be invoked once on the onResume method if it is the initial/root/entering activity
	 * of an application.
	 * 
	 * It should be called only when we KNOW this is the top most activity. ( onResume )
	 * 
	 * 
	 * <pre>
	 *      \@Override
	 *      public void onResume() {
	 *          super.onResume();
	 *          if (isTaskRoot()) {
	 *              enteringAppLaunch(this);
	 *          }
	 *      }
	 * </pre>
	 * 
	 * @param activity
	 *            the activity to be called
	 * @return the autoPromotionBean that should be injected in the view
	 */
	public AutoPromotionBean enteringAppLaunch(Activity activity);

	/**
	 * This method should be invoked once on the onResume method if it is not the initial/root/entering
	 * activity of an application. If it is not the root activity.
	 * 
	 * It should be called only when we KNOW this is the top most activity. ( onResume )
	 * 
	 * <pre>
	 *      \@Override
	 *      public void onResume() {
	 *          super.onResume();
	 *          if (!isTaskRoot()) {
	 *              resumingAppLaunch(this);
	 *          }
	 *      }
	 * </pre>
	 * 
	 * @param activity
	 *            the activity to be called
	 * @return the autoPromotionBean that should be injected in the view
	 */
	public AutoPromotionBean resumingAppLaunch(Activity activity);

	/**
	 * Getter to cached promotion.
	 * 
	 * @return the current instance of the promotion
	 */
	public AutoPromotionBean getAutoPromotionBean();

	/**
	 * Returns the global {@link Application} related with this instance.
	 * 
	 * @return the global application
	 */
	public Application getApplication();

	/**
	 * Returns true once after {@link #markApplicationLaunch()} and clears the mark.
	 * 
	 * @return true if the application launch was marked and not yet consumed
	 */
	public boolean consumeEventApplicationLaunch();

	/**
	 * Method marks that we are entering the root activity ( first activity of the task ).
	 */
	public void markApplicationLaunch();
	

}
