package pt.sapo.mobile.android.sapokit.ads;

/**
 * Marks an activity that shows an ad banner by itself: ActivityDelegator launches a banner on every
 * resume and rotates it by the activity's AdBanner annotation.
 */
public interface IAdBanner {
}
