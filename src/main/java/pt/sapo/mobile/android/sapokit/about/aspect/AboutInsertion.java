package pt.sapo.mobile.android.sapokit.about.aspect;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Menu;

import java.lang.reflect.Method;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.Pointcut;

import pt.sapo.mobile.android.sapokit.about.AboutCommons;
import pt.sapo.mobile.android.sapokit.about.LegacyAboutActivity;
import pt.sapo.mobile.android.sapokit.about.R;
import pt.sapo.mobile.android.sapokit.annotation.AboutInjection;
import pt.sapo.mobile.android.sapokit.common.Log;

/**
 * This AspectJ Aspect class is responsible for the interception of the calls of {@link Activity} 
 * onCreateOptionsMenu(Menu) methods where the {@link AboutInjection} annotation is present.
 * 
 * Before the intercepted method runs, an About item is added to the options menu. Its Intent 
 * starts {@link LegacyAboutActivity} with the settings read from the {@link AboutInjection} annotation.
 * 
 * 
 * <p>To add the About item to the options menu of a given {@link Activity},
 * use the {@link AboutInjection} annotation.
 * <pre class="prettyprint">
 * &#64;AboutInjection()
 * &#64;Override
 * public boolean onCreateOptionsMenu(Menu menu) {
 *   return super.onCreateOptionsMenu(menu);
 * }
 * </pre>
 * 
 * @see FragmentAboutInsertion
 * @see ListFragmentAboutInsertion
 */
@Aspect
public class AboutInsertion
{
    /**
     * Prefix used for every debug log line written by this aspect.
     */
    public static final String TAG = "ASPECT AboutInsertion";

    /**
     * Matches only the execution of onCreateOptionsMenu(Menu) methods that carry AboutInjection,
     * with any return type, so unannotated activities are left alone.
     */
    @Pointcut("execution(@pt.sapo.mobile.android.sapokit.annotation.AboutInjection * onCreateOptionsMenu(android.view.Menu))")
    void aboutInsertion()
    {
    };

    /**
     * Runs before the annotated method body, so the About item is already in the menu when the
     * activity's own code sees it.
     */
    @Before("aboutInsertion() && (this(activity) && args(menu))")
    public void aboutInsertion(Activity activity, Menu menu, JoinPoint.StaticPart jp)
    {
	Log.d(TAG, "Intercepting: " + jp.getSignature().toString());

	Context applicationContext = activity.getApplicationContext();

	boolean buildOptionsMenu = true;
	boolean includeAboutInOptionsMenu = true;
	boolean enableAboutMenuItem = true;
	int menuToInflateInAboutOptionsMenu = 0;

	// Only methods declared on the runtime class are scanned, not inherited ones; if none is
	// annotated, the defaults above are kept.
	Method[] allMethods = activity.getClass().getDeclaredMethods();

	for (Method method : allMethods)
	{
	    // The first annotated method found wins; its order among declared methods is not fixed, so
	    // one annotation per class keeps the result predictable.
	    AboutInjection annotation = method.getAnnotation(AboutInjection.class);
	    if (annotation != null)
	    {
		buildOptionsMenu = annotation.buildOptionsMenu();
		includeAboutInOptionsMenu = annotation.includeAboutInOptionsMenu();
		enableAboutMenuItem = annotation.enableAboutMenuItem();
		menuToInflateInAboutOptionsMenu = annotation.menuToInflateInAboutOptionsMenu();

		Log.d(TAG,
			"aboutInsertion() - Found annotation SherlockFragmentActivityAboutInjection. Parameters buildOptionsMenu="
				+ buildOptionsMenu + ", includeAboutInOptionsMenu=" + includeAboutInOptionsMenu
				+ ", enableAboutMenuItem=" + enableAboutMenuItem
				+ ", menuToInflateInAboutOptionsMenu=" + menuToInflateInAboutOptionsMenu);
		break;
	    }
	}

	// The item launches LegacyAboutActivity through its Intent, with no click handler; CLEAR_TOP
	// reuses an existing instance and drops activities above it.
	Intent callerActivityIntent = new Intent(applicationContext, LegacyAboutActivity.class);
	callerActivityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	// These extra keys must match the names LegacyAboutActivity reads; renaming one here silently
	// falls back to its defaults.
	callerActivityIntent.putExtra(AboutCommons.EXTRA_BUILD_OPTIONS_MENU, buildOptionsMenu);
	callerActivityIntent.putExtra(AboutCommons.EXTRA_INCLUDE_ABOUT_IN_OPTIONS_MENU, includeAboutInOptionsMenu);
	callerActivityIntent.putExtra(AboutCommons.EXTRA_ENABLE_ABOUT_MENU_ITEM, enableAboutMenuItem);
	callerActivityIntent.putExtra(AboutCommons.EXTRA_MENU_TO_INFLATE_IDENTIFIER,
		menuToInflateInAboutOptionsMenu);
	callerActivityIntent.putExtra(AboutCommons.EXTRA_IS_TABLET, AboutCommons.isTabletDevice(activity));

	// The title and icon are looked up by name in the application package at runtime, so the host
	// app must define these resources.
	String aboutMenuItemTitle = applicationContext
		.getString(applicationContext.getResources().getIdentifier(
			"sapokit_about_icon_title",
			"string", activity.getApplicationContext().getPackageName()));

	// Configures the about menu item
	int sapoKitBigIconResourceId = applicationContext.getResources().getIdentifier(
		"sapo", "drawable",
		activity.getApplicationContext().getPackageName());
	// Order 100 places the item after items with lower order values, and the fixed id lets other
	// code find or remove it.
	menu.add(Menu.NONE, R.id.sapokit_menu_item_about, 100, aboutMenuItemTitle).setIcon(sapoKitBigIconResourceId)
		.setIntent(callerActivityIntent);
    }
}
