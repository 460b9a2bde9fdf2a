package pt.sapo.mobile.android.sapokit.parse.gson;

/**
 * An item that JsonToPojo builds from JSON; it must implement this interface itself.
 */
public interface ResultItem {

	/**
	 * Called once after the fields have been filled from JSON, to set up derived state (Gson calls
	 * no constructor that could do it).
	 */
	void initialize();
}
