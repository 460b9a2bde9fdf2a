package pt.sapo.mobile.android.sapokit.network.configuration;

/**
 * Common type of the interfaces that hold a service's hosts, URLs and timeouts as constants.
 */
public interface Services {
}
