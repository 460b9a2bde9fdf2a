package pt.sapo.mobile.android.sapokit.about.aspect;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.ListFragment;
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
import pt.sapo.mobile.android.sapokit.annotation.ListFragmentAboutInjection;
import pt.sapo.mobile.android.sapokit.common.Log;

/**
 * This AspectJ Aspect class is responsible for the interception of the calls of {@link ListFragment}
 * onCreateOptionsMenu methods where the {@link ListFragmentAboutInjection} annotation is present.
 * 
 * Before the intercepted method runs, an About item is added to the options menu. Its Intent 
 * starts {@link LegacyAboutActivity} with the settings read from the {@link ListFragmentAboutInjection} annotation.
 * 
 * 
 * <p>To add the About item to the options menu of a given {@link ListFragment},
 * use the {@link ListFragmentAboutInjection} annotation.
 * <pre class="prettyprint">
 * &#64;ListFragmentAboutInjection()
 * &#64;Override
 * public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
 *   super.onCreateOptionsMenu(menu, inflater);
 * }
 * </pre>
 * 
 * @see AboutInsertion
 * @see FragmentAboutInsertion
 */
@Aspect
public class ListFragmentAboutInsertion
{
    /**
     * Prefix used for every debug log line written by this aspect.
     */
    public static final String TAG = "ASPECT ListFragmentAboutInsertion";

    /**
     * Any-argument match; the advice binds two arguments, so only onCreateOptionsMenu(Menu,
     * MenuInflater) is actually advised.
     */
    @Pointcut("execution(@pt.sapo.mobile.android.sapokit.annotation.ListFragmentAboutInjection * onCreateOptionsMenu(..))")
    void listFragmentAboutInsertion()
    {
    }

    /**
     * The binding is typed to ListFragment, so only list fragments match here; plain fragments go
     * through FragmentAboutInsertion.
     */
    @Before("listFragmentAboutInsertion() && (this(listFragment) && args(menu, inflater))")
    public void listFragmentAboutInsertion(ListFragment listFragment, Menu menu, MenuInflater inflater,
	    JoinPoint.StaticPart jp)
    {
	Log.d(TAG, "Intercepting: " + jp.getSignature().toString());

	// The fragment must be attached to an activity; a null getActivity() here would throw.
	Context applicationContext = listFragment.getActivity().getApplicationContext();

	boolean buildOptionsMenu = true;
	boolean includeAboutInOptionsMenu = true;
	boolean enableAboutMenuItem = true;
	int menuToInflateInAboutOptionsMenu = 0;

	// Only methods declared directly on the runtime class are scanned; inherited annotations are
	// missed and the defaults above stay.
	Method[] allMethods = listFragment.getClass().getDeclaredMethods();
	for (Method method : allMethods)
	{
	    // The first annotated method found wins; declared-method order is not fixed, so a single
	    // annotated method per class is expected.
	    ListFragmentAboutInjection annotation = method.getAnnotation(ListFragmentAboutInjection.class);
	    if (annotation != null)
	    {
		buildOptionsMenu = annotation.buildOptionsMenu();
		includeAboutInOptionsMenu = annotation.includeAboutInOptionsMenu();
		enableAboutMenuItem = annotation.enableAboutMenuItem();
		menuToInflateInAboutOptionsMenu = annotation.menuToInflateInAboutOptionsMenu();

		Log.d(TAG,
			"listFragmentAboutInsertion() - Found annotation SherlockFragmentActivityAboutInjection. Parameters buildOptionsMenu="
				+ buildOptionsMenu + ", includeAboutInOptionsMenu=" + includeAboutInOptionsMenu
				+ ", enableAboutMenuItem=" + enableAboutMenuItem
				+ ", menuToInflateInAboutOptionsMenu=" + menuToInflateInAboutOptionsMenu);
		break;
	    }
	}

	// The item launches LegacyAboutActivity via its Intent; CLEAR_TOP reuses an existing instance
	// and drops activities above it.
	Intent callerActivityIntent = new Intent(applicationContext, LegacyAboutActivity.class);
	callerActivityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	// These keys must match what LegacyAboutActivity reads, otherwise its defaults apply.
	callerActivityIntent.putExtra(AboutCommons.EXTRA_BUILD_OPTIONS_MENU, buildOptionsMenu);
	callerActivityIntent.putExtra(AboutCommons.EXTRA_INCLUDE_ABOUT_IN_OPTIONS_MENU, includeAboutInOptionsMenu);
	callerActivityIntent.putExtra(AboutCommons.EXTRA_ENABLE_ABOUT_MENU_ITEM, enableAboutMenuItem);
	callerActivityIntent.putExtra(AboutCommons.EXTRA_MENU_TO_INFLATE_IDENTIFIER,
		menuToInflateInAboutOptionsMenu);
	callerActivityIntent.putExtra(AboutCommons.EXTRA_IS_TABLET, AboutCommons.isTabletDevice(listFragment.getActivity()));
	
	// Title and icon are resolved by name in the application package, so the host app must define
	// these resources.
	String aboutMenuItemTitle = applicationContext.getString(applicationContext
		.getResources()
		.getIdentifier("sapokit_about_icon_title", "string",
			listFragment.getActivity().getApplicationContext().getPackageName()));

	// Configures the about menu item
	int sapoKitBigIconResourceId = applicationContext.getResources().getIdentifier(
		"sapo", "drawable",
		listFragment.getActivity().getApplicationContext().getPackageName());
	// Order 100 places the item after items with lower order values; its fixed id lets other code
	// locate it.
	menu.add(Menu.NONE, R.id.sapokit_menu_item_about, 100, aboutMenuItemTitle).setIcon(sapoKitBigIconResourceId).setIntent(callerActivityIntent);

    }
}
