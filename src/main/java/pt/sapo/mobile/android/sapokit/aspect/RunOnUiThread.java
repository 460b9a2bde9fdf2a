package pt.sapo.mobile.android.sapokit.aspect;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;

import pt.sapo.mobile.android.sapokit.common.Log;

@Aspect
public class RunOnUiThread {

	@Pointcut(value = "("
			//intercepts all method calls returning void on a view that happens on a background method code block.
			+ "call(void android.view.View+.*(..)) && "
			+ "(target(view) && withincode(@pt.sapo.mobile.android.sapokit.annotation.Background void *(..)))" + ")", argNames = "view")
	void viewOp(View view) {
	}

	/**
	 * The posted closure runs later, so any exception it throws reaches the UI thread, not the
	 * background caller.
	 */
	@Around(value = "viewOp(view)", argNames = "view,joinPoint")
	public void aroundViewOp(final View view, final ProceedingJoinPoint joinPoint) {
		try {
			Context context = view.getContext();
			// Assumes the view's context is an Activity; any other context fails the cast and is
			// only logged, so the view call is dropped.
			final Activity activity = (Activity) context;
			// A finishing activity skips the call silently, with no log.
			if (!activity.isFinishing()) {
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						try {
							joinPoint.proceed();
						} catch (Throwable t) {
							// Rethrown unwrapped so the original exception type reaches the UI
							// thread.
							throw rethrow(t);
						}
					}

				});
			}
		} catch (Exception e) {
			// Only failures while posting are caught here, not failures of the posted call.
			if (Log.isError())
				Log.e(RunOnUiThread.class.getSimpleName(), "run on ui thread around", e);
		}
	}
	
	@Pointcut(value = "("
			//executions of @RunOnUiThread annotated void methods on an activity.
			+ "execution(@pt.sapo.mobile.android.sapokit.annotation.RunOnUiThread void *(..)) && "
			+ "target(activity)" + ")", argNames = "activity")
	void activityOp(Activity activity) {
	}
	
	@Pointcut(value = "("
			//join points inside @Background methods of an activity.
			+ "this(activity) && "
			+ "withincode(@pt.sapo.mobile.android.sapokit.annotation.Background void *(..))" + ")", argNames = "activity")
	void backgroundWithinActivities(Activity activity) {
	}
	
	/**
	 * This spacing is part of the pointcut text; the type names are qualified, as annotation-style
	 * pointcuts do not see the file's imports.
	 */
	@Pointcut(value = "call ( "
			+ "void "
			+ "android.widget.BaseAdapter + "
			+ ". * "
			+ "( . . ) )"
			+ " && "
			+ "backgroundWithinActivities"
			+ " ( activity ) ", argNames = "activity")
	void adapterOp(Activity activity) {
	}

	@Pointcut(value = "call ( "
			+ "void "
			+ "android.app.Activity + "
			+ ". setContentView "
			+ "( . . ) )"
			+ " && "
			+ "backgroundWithinActivities"
			+ " ( activity ) ", argNames = "activity")
	void setcontentViewOp(Activity activity) {
	}

	/**
	 * One advice serves three pointcuts, each of which binds the activity under the same name.
	 */
	@Around(value = "(activityOp(activity) || adapterOp(activity) || setcontentViewOp(activity))", argNames = "activity,joinPoint")
	public void aroundActivityOp(final Activity activity, final ProceedingJoinPoint joinPoint) {
		try {
			// If the activity is finishing, the intercepted method never runs.
			if (!activity.isFinishing()) {
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						try {
							joinPoint.proceed();
						} catch (Throwable t) {
							throw rethrow(t);
						}
					}

				});
			}
		} catch (Exception e) {
			if (Log.isError())
				Log.e(RunOnUiThread.class.getSimpleName(), "run on ui thread around", e);
		}
	}
	
	@Pointcut(value = "("
			//void BaseAdapter calls made inside @Background methods of a support fragment.
			+ "call(void android.widget.BaseAdapter+.*(..))"
			+ " && "
			+ "(this(fragment) && withincode(@pt.sapo.mobile.android.sapokit.annotation.Background void *(..)))" + ")", 
			argNames = "fragment")
	void adapterOp2(Fragment fragment) {
	}
	
	@Pointcut(value = "("
			//executions of @RunOnUiThread annotated void methods on a support fragment.
			+ "execution(@pt.sapo.mobile.android.sapokit.annotation.RunOnUiThread void *(..)) && "
			+ "target(fragment)" + ")", argNames = "fragment")
	void fragmentOp(Fragment fragment) {
	}
	
	@Around(value = "(fragmentOp(fragment) || adapterOp2(fragment))", argNames = "fragment,joinPoint")
	public void aroundFragmentOp(final Fragment fragment, final ProceedingJoinPoint joinPoint) {
		try {
			Activity activity = fragment.getActivity();
			// With no activity attached, the call runs at once on the current thread instead of
			// being dropped; with a finishing activity it is dropped, as for activities.
			if (activity != null && !activity.isFinishing()) {
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						try {
							joinPoint.proceed();
						} catch (Throwable t) {
							throw rethrow(t);
						}
					}

				});
			} else if (activity == null) {
				//if activity is not available, just do it. maybe its detached
				//XXX: but might also be a scenario where its another thread, another activity, maybe should wait for a best effort execute here!
				joinPoint.proceed();
			}
		} catch (Exception e) {
			// Caught Exceptions are logged, so a failing direct call is swallowed; other
			// Throwables go to the next catch.
			if (Log.isError())
				Log.e(RunOnUiThread.class.getSimpleName(), "run on ui thread around", e);
		} catch (Throwable t) {
			// Errors from the direct call are rethrown unwrapped.
			throw rethrow(t);
		}
	}
	
	//FRAGMENT
	@Pointcut(value = "("
			//void BaseAdapter calls made inside @Background methods of a framework fragment.
			+ "call(void android.widget.BaseAdapter+.*(..))"
			+ " && "
			+ "(this(fragment) && withincode(@pt.sapo.mobile.android.sapokit.annotation.Background void *(..)))" + ")", 
			argNames = "fragment")
	void adapterOpFragment(android.app.Fragment fragment) {
	}
	
	@Pointcut(value = "("
			//executions of @RunOnUiThread annotated void methods on a framework fragment.
			+ "execution(@pt.sapo.mobile.android.sapokit.annotation.RunOnUiThread void *(..)) && "
			+ "target(fragment)" + ")", argNames = "fragment")
	void fragmentOpFragment(android.app.Fragment fragment) {
	}
	
	@Around(value = "(fragmentOpFragment(fragment) || adapterOpFragment(fragment))", argNames = "fragment,joinPoint")
	public void aroundFragmentOpFragment(final android.app.Fragment fragment, final ProceedingJoinPoint joinPoint) {
		// Mirrors the support fragment advice for android.app.Fragment, which is a separate type
		// and needs its own pointcuts.
		try {
			Activity activity = fragment.getActivity();
			if (activity != null && !activity.isFinishing()) {
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						try {
							joinPoint.proceed();
						} catch (Throwable t) {
							throw rethrow(t);
						}
					}

				});
			} else if (activity == null) {
				//if activity is not available, just do it. maybe its detached
				//XXX: but might also be a scenario where its another thread, another activity, maybe should wait for a best effort execute here!
				joinPoint.proceed();
			}
		} catch (Exception e) {
			if (Log.isError())
				Log.e(RunOnUiThread.class.getSimpleName(), "run on ui thread around", e);
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	//rethrows whatever proceeding threw, without wrapping it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
