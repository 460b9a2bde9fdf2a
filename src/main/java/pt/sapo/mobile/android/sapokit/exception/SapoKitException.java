package pt.sapo.mobile.android.sapokit.exception;

/**
 * Checked exception for failures inside the kit; the cause, when given, is kept.
 */
public class SapoKitException extends Exception {

	/**
	 * Exceptions are Serializable. A fixed id keeps the serialized form stable across builds.
	 */
	private static final long serialVersionUID = 1L;

	public SapoKitException(String message) {
		super(message);
	}

	public SapoKitException(String message, Throwable cause) {
		super(message, cause);
	}
}
