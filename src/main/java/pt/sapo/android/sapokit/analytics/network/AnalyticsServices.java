/*
 * Constants for the analytics network layer: broker host names, a compile-time production switch,
 * the broker base URL chosen from them, and a connection timeout. Because this is an interface
 * that extends Services, any implementer inherits these constants.
 */
package pt.sapo.android.sapokit.analytics.network;

import pt.sapo.mobile.android.sapokit.network.configuration.Services;

public interface AnalyticsServices extends Services {

    //-------------------------------------- Server Hosts --------------------------------------//
	/**
	 * Services hosts
	 */
	public static final String SAPO_SERVICES_HOST = "analytics-broker.example";
	public static final String SAPO_SERVICES_HOST_DEV = "pre-release.analytics-broker.example";
    public static final String SAPO_SERVICES_HOST_PROD = "analytics-broker.example";

  //-------------------------------------- Environment Mode --------------------------------------//
    /**
     * Production mode(uses prod endpoints)
     */
    public static final boolean PRODUCTION_MODE = true;
    
	//-------------------------------------- Service URLs --------------------------------------//	
	/** Services HTTP */
	public static final String ANALYTICS_SERVICES_BUS_HTTP_DEV = "https://" + SAPO_SERVICES_HOST + "/Broker/";
	public static final String ANALYTICS_SERVICES_BUS_HTTP_PROD = "https://" + SAPO_SERVICES_HOST_PROD + "/Broker/";
	public static final String ANALYTICS_SERVICES_BUS_HTTP = (PRODUCTION_MODE) ? ANALYTICS_SERVICES_BUS_HTTP_PROD : ANALYTICS_SERVICES_BUS_HTTP_DEV;

    /**
     * Connection timeout
     */
    public static final int CONNECTION_TIMEOUT = 6000;
}
