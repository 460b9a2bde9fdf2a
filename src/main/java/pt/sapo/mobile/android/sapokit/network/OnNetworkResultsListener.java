package pt.sapo.mobile.android.sapokit.network;

import pt.sapo.mobile.android.sapokit.network.holders.NetworkObject;

/**
 * Receives the outcome of a request run in the background by NetworkOperations, on the thread of the
 * handler given to it.
 */
public interface OnNetworkResultsListener {

	/**
	 * The object carries its request and cursor, so one listener can serve several requests.
	 */
	public void onNetworkResults(NetworkObject networkObject);
}
