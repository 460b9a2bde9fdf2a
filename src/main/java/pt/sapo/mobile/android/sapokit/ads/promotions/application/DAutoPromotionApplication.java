/*
 * Keeps one cached AutoPromotionBean, mirrors it to the private file autoPromotionBean.obj, and
 * moves it through a status cycle. Activity lifecycle calls and download results reported from
 * AutoPromotionWorker drive that cycle. initAutoPromotionApplication must run first: it
 * initialises the worker, loads the saved bean and re-requests any fetch or bitmap download left
 * pending. enteringAppLaunch and resumingAppLaunch retry failed downloads, refetch once the TTL
 * has passed, and hand out a SHOW bean; the four download callbacks update the bean and persist
 * it. Bean access is serialised on one lock and the launch flag on another.
 */
package pt.sapo.mobile.android.sapokit.ads.promotions.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import pt.sapo.mobile.android.sapokit.ads.promotions.AutoPromotion;
import pt.sapo.mobile.android.sapokit.ads.promotions.AutoPromotionUtils;
import pt.sapo.mobile.android.sapokit.ads.promotions.bean.AutoPromotionBean;
import pt.sapo.mobile.android.sapokit.ads.promotions.bean.AutoPromotionStatus;
import pt.sapo.mobile.android.sapokit.ads.promotions.network.AutoPromotionWorker;
import pt.sapo.mobile.android.sapokit.common.Log;

/**
 * The delegate implementation of an {@link IAutoPromotionApplication}.
 * 
 * Handles all logic of the autopromotion, including cache state storage.
 */
public class DAutoPromotionApplication implements IAutoPromotionApplication {
	private static final String TAG = AutoPromotion.AUTO_PROMOTION_TAG_PREFIX + DAutoPromotionApplication.class.getSimpleName();

	/**
	 * Held around every read, status transition and the store that follows it, so a download
	 * callback and an activity call cannot interleave on the bean.
	 */
	private final Object autoPromotionBeanLock = new Object();
	/**
	 * Separate lock for applicationLaunch, so launch-flag updates never wait behind the file I/O
	 * done under the bean lock.
	 */
	private final Object applicationLaunchLock = new Object();

	/**
	 * Variable keeps track of the current promotion in the system.
	 */
	private AutoPromotionBean autoPromotionBean;

	/**
	 * Marks that we are entering the application.
	 */
	private Boolean applicationLaunch;

	@Override
	public void readAutoPromotionBeanSavedInstance(Application context) {
		synchronized (autoPromotionBeanLock) {
			// The null check runs before any file access. The exception is not caught by
			// initAutoPromotionApplication, which only catches NullPointerException.
			if (context == null) {
				throw new IllegalArgumentException("must provide application to read autoPromotionBean.obj");
			}
			Context appContext = context.getApplicationContext();
			FileInputStream fis = null;
			BufferedInputStream bis = null;
			ObjectInputStream ois = null;
			try {
				// Any failure from here on lands in the catch: a missing file, a stream error, a
				// class mismatch or a null object (which fails at setFrameSize). The catch closes
				// whatever was opened.
				fis = appContext.openFileInput("autoPromotionBean.obj");
				bis = new BufferedInputStream(fis);
				ois = new ObjectInputStream(bis);
				autoPromotionBean = AutoPromotionBean.class.cast(ois.readObject());
				autoPromotionBean.setFrameSize();
				ois.close();
				bis.close();
				fis.close();
			} catch (Exception e) {
				if (ois != null) {
					try {
						ois.close();
					} catch (IOException e1) {
					}
				}
				if (bis != null) {
					try {
						bis.close();
					} catch (IOException e1) {
					}
				}
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException e1) {
					}
				}
				// A fresh default bean replaces a missing or unreadable file, so the status checks
				// below always have a non-null bean.
				autoPromotionBean = new AutoPromotionBean();
			}
			Log.v(TAG, "readAutoPromotionBeanSavedInstance() - autoPromotionBean:\n" + autoPromotionBean);

			// this guarantees that we at least recover.
			// FETCH STATE:
			AutoPromotionStatus autoPromotionStatus = autoPromotionBean.getAutoPromotionStatus();
			if (autoPromotionStatus == AutoPromotionStatus.FETCH
					|| autoPromotionStatus == AutoPromotionStatus.FAIL_FETCH) {
				// The fetch is requested again from a fixed URL. Only when the worker accepts the
				// message is the bean reset with AutoPromotionBean(true) and written; otherwise
				// the loaded status stays for the next attempt.
				if (AutoPromotionWorker.sendDownloadPromotionMessage("http://www.portal.example")) {
					autoPromotionBean = new AutoPromotionBean(true);
					storeAutoPromotionBean(context, autoPromotionBean);
				}
				Log.v(TAG, "readAutoPromotionBeanSavedInstance - promotion recover" + autoPromotionBean);
			}
			// BITMAP STATE:
			if (autoPromotionStatus == AutoPromotionStatus.BITMAP
					|| autoPromotionStatus == AutoPromotionStatus.FAIL_BITMAP) {
				// Within the TTL, the same bean keeps its bitmap URL and only the image is
				// requested again. Past the TTL, the whole promotion is fetched anew.
				if (autoPromotionBean.inTTL(System.currentTimeMillis())) {
					if (AutoPromotionWorker.sendDownloadPromotionBitmapMessage(autoPromotionBean.getBitmapHttp())) {
						autoPromotionBean.notifyDownloadBitmap();
						storeAutoPromotionBean(context, autoPromotionBean);
						Log.v(TAG, "readAutoPromotionBeanSavedInstance - bitmap recover " + autoPromotionBean);
					}
				} else {
					// ttl has ended
					if (AutoPromotionWorker.sendDownloadPromotionMessage("http://www.portal.example")) {
						autoPromotionBean = new AutoPromotionBean(true);
						storeAutoPromotionBean(context, autoPromotionBean);
						Log.v(TAG, "readAutoPromotionBeanSavedInstance - bitmap outside ttl promotion recover "
								+ autoPromotionBean);
					}
				}
			}
		}
	}

	@Override
	public AutoPromotionBean enteringAppLaunch(Activity activity) {
		// an activity will call this method when it first enters the system
		synchronized (autoPromotionBeanLock) {
			Log.v(TAG, "enteringAppLaunch - " + autoPromotionBean);
			// With no bean yet, a fetch is started from the activity's URL. The bean is created
			// only if the request is accepted, so a refused request leaves it null and the next
			// call tries again.
			if (autoPromotionBean == null) {
				if (AutoPromotionWorker.sendDownloadPromotionMessage(AutoPromotionUtils
						.getAutoPromotionUrl(activity))) {
					autoPromotionBean = new AutoPromotionBean(true);
					storeAutoPromotionBean(activity, autoPromotionBean);
				}
			} else {
				// FETCH STATE:
				AutoPromotionStatus autoPromotionStatus = autoPromotionBean.getAutoPromotionStatus();
				// Only FAIL_FETCH, FAIL_BITMAP, SHOW and IGNORE act here. Any other status falls
				// through unchanged, and the method returns null.
				if (autoPromotionStatus == AutoPromotionStatus.FAIL_FETCH) {
					if (AutoPromotionWorker.sendDownloadPromotionMessage(AutoPromotionUtils
							.getAutoPromotionUrl(activity))) {
						autoPromotionBean = new AutoPromotionBean(true);
						storeAutoPromotionBean(activity, autoPromotionBean);
					}
				}
				// BITMAP STATE :
				else if (autoPromotionStatus == AutoPromotionStatus.FAIL_BITMAP) {
					if (autoPromotionBean.inTTL(System.currentTimeMillis())) {
						if (AutoPromotionWorker.sendDownloadPromotionBitmapMessage(autoPromotionBean
								.getBitmapHttp())) {
							// the bean is not stored here
							autoPromotionBean.notifyDownloadBitmap();
						}
					} else {
						// ttl has ended
						if (AutoPromotionWorker.sendDownloadPromotionMessage(AutoPromotionUtils
								.getAutoPromotionUrl(activity))) {
							autoPromotionBean = new AutoPromotionBean(true);
							storeAutoPromotionBean(activity, autoPromotionBean);
						}
					}
				}
				// consumes the promotion only if a new one could be requested
				else if (autoPromotionStatus == AutoPromotionStatus.SHOW) {
					// Example: if the worker refuses the fetch, the bean stays in SHOW and null is
					// returned, so a later enteringAppLaunch or resumingAppLaunch can still hand
					// it out.
					if (AutoPromotionWorker.sendDownloadPromotionMessage(AutoPromotionUtils
							.getAutoPromotionUrl(activity))) {
						AutoPromotionBean returnAutoPromotionBean = autoPromotionBean;
						autoPromotionBean = new AutoPromotionBean(true);
						storeAutoPromotionBean(activity, autoPromotionBean);
						return returnAutoPromotionBean;
					}
				}
				else if (autoPromotionStatus == AutoPromotionStatus.IGNORE) {
					// An IGNORE bean, as stored by promotionDownloadSucceed, triggers a fresh
					// fetch on each entry until one is accepted.
					if (AutoPromotionWorker.sendDownloadPromotionMessage(AutoPromotionUtils
							.getAutoPromotionUrl(activity))) {
						autoPromotionBean = new AutoPromotionBean(true);
						storeAutoPromotionBean(activity, autoPromotionBean);
					}
				}
			}
		}
		return null;
	}

	@Override
	public AutoPromotionBean resumingAppLaunch(Activity activity) {
		// an activity will call this method when it resumes
		synchronized (autoPromotionBeanLock) {
			// Unlike enteringAppLaunch, a missing bean is replaced by a default one without any
			// fetch request.
			if (autoPromotionBean == null) {
				autoPromotionBean = new AutoPromotionBean();
			} else {
				// FETCH STATE:
				AutoPromotionStatus autoPromotionStatus = autoPromotionBean.getAutoPromotionStatus();
				if (autoPromotionStatus == AutoPromotionStatus.FAIL_FETCH) {
					if (AutoPromotionWorker.sendDownloadPromotionMessage(AutoPromotionUtils
							.getAutoPromotionUrl(activity))) {
						autoPromotionBean = new AutoPromotionBean(true);
						storeAutoPromotionBean(activity, autoPromotionBean);
					}
				}
				// BITMAP STATE :
				else if (autoPromotionStatus == AutoPromotionStatus.FAIL_BITMAP) {
					if (autoPromotionBean.inTTL(System.currentTimeMillis())) {
						if (AutoPromotionWorker.sendDownloadPromotionBitmapMessage(autoPromotionBean
								.getBitmapHttp())) {
							// Here the bitmap retry is persisted as well, so a restart sees the
							// new status.
							autoPromotionBean.notifyDownloadBitmap();
							storeAutoPromotionBean(activity, autoPromotionBean);
						}
					} else {
						// ttl has ended
						if (AutoPromotionWorker.sendDownloadPromotionMessage(AutoPromotionUtils
								.getAutoPromotionUrl(activity))) {
							autoPromotionBean = new AutoPromotionBean(true);
							storeAutoPromotionBean(activity, autoPromotionBean);
						}
					}
				}
				// consumes promotion:
				else if (autoPromotionStatus == AutoPromotionStatus.SHOW) {
					// SHOW is consumed without condition. The bean is returned and replaced by a
					// default one, and no new promotion is requested.
					AutoPromotionBean returnAutoPromotionBean = autoPromotionBean;
					autoPromotionBean = new AutoPromotionBean();
					storeAutoPromotionBean(activity, autoPromotionBean);
					return returnAutoPromotionBean;
				}
			}
		}
		return null;
	}

	@Override
	public void promotionDownloadFailed(Context context) {
		synchronized (autoPromotionBeanLock) {
			// notifyDownloadFail records the failure on the cached bean. Persisting it lets both
			// the restart recovery and the next lifecycle call see it.
			autoPromotionBean.notifyDownloadFail();
			storeAutoPromotionBean(context, autoPromotionBean);
		}
	}

	@Override
	public void promotionDownloadSucceed(Context context, AutoPromotionBean autoPromotionBean) {
		synchronized (autoPromotionBeanLock) {
			Log.v(TAG, "promotionDownloadSucceed - " + this.autoPromotionBean + " " + autoPromotionBean);
			// we must discard this one but autoPromotionBean has to be updated.
			if (autoPromotionBean.getAutoPromotionStatus() == AutoPromotionStatus.IGNORE) {
				this.autoPromotionBean = autoPromotionBean;
				storeAutoPromotionBean(context, this.autoPromotionBean);
				Log.v(TAG, "promotionDownloadSucceed - CAPPING " + this.autoPromotionBean);
			}
			// in reality this means that we have a new promotion coming.
			else {
				this.autoPromotionBean = autoPromotionBean;
				// The new bean is written only if the worker accepts the bitmap request. After a
				// refusal, memory holds the new bean while the file still holds the previous one.
				if (AutoPromotionWorker.sendDownloadPromotionBitmapMessage(autoPromotionBean.getBitmapHttp())) {
					storeAutoPromotionBean(context, this.autoPromotionBean);
				}
			}
		}
	}

	@Override
	public void promotionBitmapDownloadFailed(Context context) {
		synchronized (autoPromotionBeanLock) {
			autoPromotionBean.notifyDownloadBitmapFail();
			storeAutoPromotionBean(context, autoPromotionBean);
		}
	}

	@Override
	public void promotionBitmapDownloadSucceed(Context context, String bitmapFile) {
		synchronized (autoPromotionBeanLock) {
			// updateAutoPromotionBean records the downloaded bitmap file on the cached bean, which
			// is then persisted for later lifecycle calls and restarts.
			autoPromotionBean.updateAutoPromotionBean(bitmapFile);
			storeAutoPromotionBean(context, autoPromotionBean);
		}
	}

	@Override
	public Application getApplication() {
		// The delegate holds no application reference, so the owning Application must answer this
		// itself.
		throw new IllegalArgumentException("Delegate does not know the application");
	}

	/**
	 * Initialises the {@link AutoPromotionWorker} and reads the stored promotion.
	 * 
	 * @param application
	 *            the application, which must implement {@link IAutoPromotionApplication}
	 */
	@Override
	public void initAutoPromotionApplication(Application application) {
		String ex = "not instance of IAutoPromotionApplication";
		// The application is handed to AutoPromotionWorker.init before the saved bean is read,
		// matching the required order. An application of another type is only logged, and the bean
		// stays null.
		if (application instanceof IAutoPromotionApplication) {
			try {
				AutoPromotionWorker.init((IAutoPromotionApplication) application);
				readAutoPromotionBeanSavedInstance(application);
				return;
			} catch (NullPointerException e) {
				ex = e.getMessage();
			}
		}
		Log.v(TAG, "initAutoPromotionApplication - COULD NOT INIT. - " + ex);
	}

	@Override
	public AutoPromotionBean getAutoPromotionBean() {
		synchronized (autoPromotionBeanLock) {
			return autoPromotionBean;
		}
	}

	@Override
	public boolean consumeEventApplicationLaunch() {
		synchronized (applicationLaunchLock) {
			// Read then clear. After markApplicationLaunch, the first call returns true and later
			// calls return false until the next mark. Before any mark the field is null, so the
			// result is false.
			Boolean returnValue = applicationLaunch;
			applicationLaunch = false;
			if (returnValue == null) {
				return false;
			}
			return returnValue;
		}
	}

	@Override
	public void markApplicationLaunch() {
		synchronized (applicationLaunchLock) {
			applicationLaunch = true;
		}
	}

	/**
	 * Being static and synchronized, it locks on the class, so writes from every delegate instance
	 * are serialised. MODE_PRIVATE replaces the whole file each time, so it holds only the last
	 * bean written. An IOException is dropped after the streams are closed.
	 */
	private static synchronized void storeAutoPromotionBean(Context context, AutoPromotionBean autoPromotionBean) {
		// This throws before any write, after the caller has already changed the bean in memory.
		if (context == null) {
			throw new IllegalArgumentException("must provide context to write autoPromotionBean.obj");
		}
		Context appContext = context.getApplicationContext();
		FileOutputStream fos = null;
		BufferedOutputStream bos = null;
		ObjectOutputStream oos = null;
		try {
			fos = appContext.openFileOutput("autoPromotionBean.obj", Context.MODE_PRIVATE);
			bos = new BufferedOutputStream(fos);
			oos = new ObjectOutputStream(bos);
			oos.writeObject(autoPromotionBean);
			// Flushing from the outer stream inward pushes buffered object bytes down to the file
			// before the streams are closed.
			oos.flush();
			bos.flush();
			fos.flush();
			oos.close();
			bos.close();
			fos.close();
		} catch (IOException e) {
			if (oos != null) {
				try {
					oos.close();
				} catch (IOException e1) {
				}
			}
			if (bos != null) {
				try {
					bos.close();
				} catch (IOException e1) {
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e1) {
				}
			}
		}
	}

}
