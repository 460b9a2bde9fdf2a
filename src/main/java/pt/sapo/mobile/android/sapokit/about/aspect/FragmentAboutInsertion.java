package pt.sapo.mobile.android.sapokit.about.aspect;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuInflater;

import java.lang.reflect.Method;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.Pointcut;

import pt.sapo.mobile.android.sapokit.about.AboutCommons;
import pt.sapo.mobile.android.sapokit.about.LegacyAboutActivity;
import pt.sapo.mobile.android.sapokit.about.R;
import pt.sapo.mobile.android.sapokit.annotation.FragmentAboutInjection;
import pt.sapo.mobile.android.sapokit.common.Log;

/**
 * This AspectJ Aspect class is responsible for the interception of the calls of {@link Fragment}
 * onCreateOptionsMenu methods where the {@link FragmentAboutInjection} annotation is present.
 * 
 * Before the intercepted method runs, an About item is added to the options menu. Its Intent 
 * starts {@link LegacyAboutActivity} with the settings read from the {@link FragmentAboutInjection} annotation.
 * 
 * 
 * <p>To add the About item to the options menu of a given {@link Fragment},
 * use the {@link FragmentAboutInjection} annotation.
 * <pre class="prettyprint">
 * &#64;FragmentAboutInjection()
 * &#64;Override
 * public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
 *   super.onCreateOptionsMenu(menu, inflater);
 * }
 * </pre>
 * 
 * @see AboutInsertion
 * @see ListFragmentAboutInsertion
 */
@Aspect
public class FragmentAboutInsertion
{
    /**
     * Prefix used for every debug log line written by this aspect.
     */
    public static final String TAG = "ASPECT FragmentAboutInsertion";

    /**
     * Matches onCreateOptionsMenu with any arguments; the advice below binds exactly two, so only
     * the (Menu, MenuInflater) form is advised.
     */
    @Pointcut("execution(@pt.sapo.mobile.android.sapokit.annotation.FragmentAboutInjection * onCreateOptionsMenu(..))")
    void fragmentAboutInsertion()
    {
    }

    /**
     * Runs before the fragment's own onCreateOptionsMenu body, so the About item is added first.
     */
    @Before("fragmentAboutInsertion() && (this(fragment) && args(menu, inflater))")
    public void fragmentAboutInsertion(Fragment fragment, Menu menu, MenuInflater inflater,
	    JoinPoint.StaticPart jp)
    {
	Log.d(TAG, "Intercepting: " + jp.getSignature().toString());

	// Needs the fragment to be attached; getActivity() returns null otherwise and this line would
	// throw.
	Context applicationContext = fragment.getActivity().getApplicationContext();

	boolean buildOptionsMenu = true;
	boolean includeAboutInOptionsMenu = true;
	boolean enableAboutMenuItem = true;
	int menuToInflateInAboutOptionsMenu = 0;

	// Only methods declared on the runtime class are scanned, not inherited ones; with no
	// annotated method the defaults above are kept.
	Method[] allMethods = fragment.getClass().getDeclaredMethods();
	for (Method method : allMethods)
	{
	    // The first annotated method found wins, and declared-method order is not fixed, so keep
	    // one annotated method per class.
	    FragmentAboutInjection annotation = method.getAnnotation(FragmentAboutInjection.class);
	    if (annotation != null)
	    {
		buildOptionsMenu = annotation.buildOptionsMenu();
		includeAboutInOptionsMenu = annotation.includeAboutInOptionsMenu();
		enableAboutMenuItem = annotation.enableAboutMenuItem();
		menuToInflateInAboutOptionsMenu = annotation.menuToInflateInAboutOptionsMenu();

		Log.d(TAG,
			"fragmentAboutInsertion() - Found annotation SherlockFragmentActivityAboutInjection. Parameters buildOptionsMenu="
				+ buildOptionsMenu + ", includeAboutInOptionsMenu=" + includeAboutInOptionsMenu
				+ ", enableAboutMenuItem=" + enableAboutMenuItem
				+ ", menuToInflateInAboutOptionsMenu=" + menuToInflateInAboutOptionsMenu);
		break;
	    }
	}

	// The item opens LegacyAboutActivity through its Intent; CLEAR_TOP brings back an existing
	// instance and removes activities above it.
	Intent callerActivityIntent = new Intent(applicationContext, LegacyAboutActivity.class);
	callerActivityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	// These keys must match the ones LegacyAboutActivity reads, or it uses its own defaults.
	callerActivityIntent.putExtra(AboutCommons.EXTRA_BUILD_OPTIONS_MENU, buildOptionsMenu);
	callerActivityIntent.putExtra(AboutCommons.EXTRA_INCLUDE_ABOUT_IN_OPTIONS_MENU, includeAboutInOptionsMenu);
	callerActivityIntent.putExtra(AboutCommons.EXTRA_ENABLE_ABOUT_MENU_ITEM, enableAboutMenuItem);
	callerActivityIntent.putExtra(AboutCommons.EXTRA_MENU_TO_INFLATE_IDENTIFIER,
		menuToInflateInAboutOptionsMenu);
	callerActivityIntent.putExtra(AboutCommons.EXTRA_IS_TABLET, AboutCommons.isTabletDevice(fragment.getActivity()));

	// Title and icon are found by name in the application package, so the host app must supply
	// these resources.
	String aboutMenuItemTitle = applicationContext
		.getString(applicationContext.getResources().getIdentifier(
			"sapokit_about_icon_title", "string",
			fragment.getActivity().getApplicationContext().getPackageName()));

	// Configures the about menu item
	int sapoKitBigIconResourceId = applicationContext.getResources().getIdentifier(
		"sapo", "drawable",
		fragment.getActivity().getApplicationContext().getPackageName());
	// Order 100 places the item after items with lower order values; the fixed id identifies it
	// for later lookup.
	menu.add(Menu.NONE, R.id.sapokit_menu_item_about, 100, aboutMenuItemTitle).setIcon(sapoKitBigIconResourceId).setIntent(callerActivityIntent);

    }
}
