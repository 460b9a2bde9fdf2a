/*
 * An AspectJ aspect that runs after any onCreate() or onCreate(Bundle) carrying @Timestamp and may
 * send an analytics PageRequest named after the class that declares the method. afterTimestamp
 * checks the annotation's useForAnalytics flag, then the app's bool resource
 * sapokit_config_use_analytics, and then gets a Tracker for the configured domain string and calls
 * sendPageRequest. A single static instance is built when the class initializes; aspectOf hands it
 * out or reports why it could not be built.
 */
package pt.sapo.android.sapokit.analytics;

import android.content.ContextWrapper;
import android.content.res.Resources;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.annotation.After;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.reflect.MethodSignature;

import pt.sapo.mobile.android.sapokit.annotation.Timestamp;
import pt.sapo.mobile.android.sapokit.common.Log;

/**
 * Analytics vertical slice timestamp
 */
@Aspect
public class AnalyticsTimestamp {

    private static final String TAG = "ASPECT_AnalyticsTimestamp";
    
    
	public AnalyticsTimestamp() {
	}

	@Pointcut(
        // in case the method with @Timestamp annotation has arguments
        "execution(@pt.sapo.mobile.android.sapokit.annotation.Timestamp * onCreate(android.os.Bundle))"+
        " || "+
        // in case the method with @Timestamp annotation has no arguments
        "execution(@pt.sapo.mobile.android.sapokit.annotation.Timestamp * onCreate())"
	)
    void timestamp() {}

    @After(
    	"timestamp() && this(activity)"
	)
	public void afterTimestamp(final ContextWrapper activity, final JoinPoint.StaticPart jp) {
        Log.d(TAG, "timestamp() - "+"Intercepting JoinPoint: "+jp.getSignature().toString());
		// The cast holds because the pointcut matches only method executions, whose signatures are
		// MethodSignature.
		MethodSignature signature = MethodSignature.class.cast(jp.getSignature());
		Timestamp ts = signature.getMethod().getAnnotation(Timestamp.class);
		// The pointcut only matches methods carrying @Timestamp, so ts is expected to be present
		// here.
		if (ts.useForAnalytics()) {
			final Resources resources = activity.getResources(); 
			final String packageName = activity.getApplicationContext().getPackageName();
	        // getIdentifier returns 0 when the app defines no such resource, and getBoolean(0)
	        // then throws Resources.NotFoundException.
	        final int sapokit_config_use_analytics = resources.getIdentifier("sapokit_config_use_analytics", "bool", packageName);
	        final boolean analyticsEnabled = resources.getBoolean(sapokit_config_use_analytics);
	        Log.d(TAG, "timestamp() - "+"Intercepting JoinPoint: "+jp.getSignature().toString()+"sapokit_config_use_analytics: "+analyticsEnabled);
			if (analyticsEnabled == true) {
				final int sapokit_analytics_domain = resources.getIdentifier("sapokit_analytics_domain", "string", packageName);
				final String analyticsDomain = activity.getString(sapokit_analytics_domain);
				final SapoAnalytics sa = SapoAnalytics.getInstance(activity);
				final Tracker tracker = sa.getTracker(analyticsDomain);
		        Log.d(TAG, "timestamp() - "+"Intercepting JoinPoint: "+jp.getSignature().toString()+"sapokit_analytics_domain: "+analyticsDomain);
				// For example, an annotated onCreate declared in MainActivity yields
				// "MainActivity".
				String classSimpleName = jp.getSignature().getDeclaringType().getSimpleName();
				sendPageRequest(tracker, classSimpleName);
			}
		}
	}
	
	public static AnalyticsTimestamp ajc$perSingletonInstance = null;

	/**
	 * Throws NoAspectBoundException carrying the stored init failure cause when the singleton was
	 * never created.
	 */
	public static AnalyticsTimestamp aspectOf() {
		if (ajc$perSingletonInstance == null) {
			throw new NoAspectBoundException("pt_sapo_android_sapokit_analytics_AnalyticsTimestamp", ajc$initFailureCause);
		}
		return ajc$perSingletonInstance;
	}

	public static boolean hasAspect() {
		return ajc$perSingletonInstance != null;
	}

	private static Throwable ajc$initFailureCause;

	static {
		try {
			// A failure is caught and kept so aspectOf can report it instead of static
			// initialization failing.
			ajc$postClinit();
		} catch (Throwable  ajc$initFailureCause) {
			AnalyticsTimestamp.ajc$initFailureCause = ajc$initFailureCause;
		}
	}

	private static void ajc$postClinit() {
		ajc$perSingletonInstance = new AnalyticsTimestamp();
	}
	
    /**
	 * Send page request action.
	 * @param tracker
	 * @param classNameSimple simple name of the class that declares the intercepted method
	 */
	public static boolean sendPageRequest(Tracker tracker, String classNameSimple) {
		// The metric name passed is the enum constant's own name, "PageRequest".
		AnalyticsMetrics.MetricBuilder mb = new AnalyticsMetrics.MetricBuilder(tracker, AnalyticsMetrics.Metric.PageRequest, AnalyticsMetrics.Metric.PageRequest.name(), true);
		mb.addContent(classNameSimple);
		mb.addContentType("ClassSimpleName");
		return mb.build(true).send();
	}
}
