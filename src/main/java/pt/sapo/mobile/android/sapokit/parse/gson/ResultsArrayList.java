package pt.sapo.mobile.android.sapokit.parse.gson;

import java.util.List;

/**
 * A container class that JsonToPojo.transformArray fills from JSON; it must implement this
 * interface itself.
 *
 * @param <T> type of the items
 */
public interface ResultsArrayList<T> {

	/**
	 * @return the parsed items, or null when the JSON had none
	 */
	List<T> getItems();
}
