/*
 * Builds the banner settings on each getInstance call: the constructor fixes the ad URL, the
 * notification content URI and the HTTP client configuration, and the getters only return them.
 * The URL comes from the context's getAdUrl when the context implements IAdBannerManageable,
 * otherwise from the services_ads string resource. The context must not be null, since the
 * constructor reads its package name and resources.
 */
package pt.sapo.mobile.android.cinema;

import android.content.Context;

import pt.sapo.mobile.android.sapokit.ads.IAdBannerManageable;
import pt.sapo.mobile.android.sapokit.ads.IAdConfiguration;
import pt.sapo.mobile.android.sapokit.http.HttpClientConfigurationV2;
import pt.sapo.mobile.android.sapokit.http.IHttpClientConfiguration;

/**
 * The app's ad banner configuration, found by the kit by its name (<package>.AdConfiguration) and
 * asked for with the activity as context: the ad URL is the activity's own (getAdUrl), the banner
 * is a 320x50 slot.
 */
public class AdConfiguration implements IAdConfiguration {
    private static final int UNIQUE_ID = 1;
    private static final int BANNER_WIDTH = 320;
    private static final int BANNER_HEIGHT = 50;
    private static final String NOTIFICATION_PATH = ".ads/banner";

    private final String url;
    private final String notificationUri;
    private final IHttpClientConfiguration httpClientConfiguration;

    private AdConfiguration(Context context) {
        if (context instanceof IAdBannerManageable) {
            url = ((IAdBannerManageable) context).getAdUrl();
        } else {
            url = context.getString(R.string.services_ads);
        }
        notificationUri = "content://" + context.getPackageName() + NOTIFICATION_PATH;
        httpClientConfiguration = HttpClientConfigurationV2.getInstance(context);
    }

    /**
     * Nothing is cached, so each call reads the context and resources again.
     */
    public static IAdConfiguration getInstance(Context context) {
        return new AdConfiguration(context);
    }

    @Override
    public int uniqueId() {
        return UNIQUE_ID;
    }

    @Override
    public boolean enableTrafficStatsIfPossible() {
        return false;
    }

    @Override
    public String getURL() {
        return url;
    }

    @Override
    public int getBannerWidth() {
        return BANNER_WIDTH;
    }

    @Override
    public int getBannerHeight() {
        return BANNER_HEIGHT;
    }

    @Override
    public String getNotificationURI() {
        return notificationUri;
    }

    @Override
    public IHttpClientConfiguration getHttpClientConfiguration() {
        return httpClientConfiguration;
    }
}
