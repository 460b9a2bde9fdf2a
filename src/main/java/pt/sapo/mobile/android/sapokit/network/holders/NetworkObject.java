package pt.sapo.mobile.android.sapokit.network.holders;

import android.database.Cursor;

/**
 * The outcome of a request: whether it succeeded and, when it did not, why.
 */
public class NetworkObject {

	/**
	 * Why a request failed. The code holds the HTTP status when the request delegates the status
	 * check to its operations (0 otherwise); it lives on the shared constant, so NetworkOperations
	 * clears it once it has read it for that failure.
	 */
	public enum FailReason {
		NetworkError, UnknownError;

		/**
		 * Shared by every failure with the same reason, across all requests and threads. It is
		 * only meaningful right after the failure that set it.
		 */
		private int code;

		public int getCode() {
			return code;
		}

		public void setCode(int code) {
			this.code = code;
		}
	}

	public final RequestObject requestObject;
	public final Cursor cursor;

	/**
	 * Starts false, so an object whose result is never set reads as a failure.
	 */
	public boolean result;
	public FailReason failReason;
	/**
	 * A message for the user about the failure, or null.
	 */
	public String resultFailReason;

	public NetworkObject(RequestObject requestObject, Cursor cursor) {
		this.requestObject = requestObject;
		this.cursor = cursor;
	}

	public void setResult(boolean result) {
		this.result = result;
	}
}
