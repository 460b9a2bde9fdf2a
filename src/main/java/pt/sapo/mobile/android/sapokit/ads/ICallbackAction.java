package pt.sapo.mobile.android.sapokit.ads;

/**
 * Called by a task when it has finished.
 *
 * @param <T> the task
 * @param <R> the task's result
 */
public interface ICallbackAction<T, R> {

	/**
	 * @param task the task that finished
	 * @param result its result, null on failure
	 * @param stopService whether the service that started the task stops once the result is handled
	 */
	void callback(T task, R result, boolean stopService);
}
