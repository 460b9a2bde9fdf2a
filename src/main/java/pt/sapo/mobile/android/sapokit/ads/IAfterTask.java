package pt.sapo.mobile.android.sapokit.ads;

/**
 * A task that hands its result to a callback when it has finished.
 *
 * @param <T> the task
 * @param <R> the task's result
 */
public interface IAfterTask<T, R> {

	/**
	 * This is the action called with this task and its result once it finishes.
	 */
	void setCallBackAction(ICallbackAction<T, R> callbackAction);
}
