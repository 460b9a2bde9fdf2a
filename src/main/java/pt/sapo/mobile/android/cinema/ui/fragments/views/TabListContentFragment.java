/*
 * Base for list pages hosted as tabs. It narrows the controller to TabControllerFragment and
 * exposes that controller's request priority. On resume it asks for more content if its tab is the
 * active page, then refreshes the activity's options menu.
 */
package pt.sapo.mobile.android.cinema.ui.fragments.views;

import com.android.volley.Request;

import pt.sapo.mobile.android.cinema.ui.MainFragmentActivity;
import pt.sapo.mobile.android.cinema.ui.fragments.controller.TabControllerFragment;

abstract public class TabListContentFragment extends IndicatorListContentFragment {


    @Override
    public TabControllerFragment getController(){
        // The assert only runs when assertions are enabled; otherwise a controller of the wrong
        // type fails at the cast.
        assert super.getController() instanceof TabControllerFragment;
        return ((TabControllerFragment) super.getController());
    }

    public Request.Priority getPriority(){
        return getController().getPriority();
    }

    @Override
    public void onResume(){
        super.onResume();
        if(getController().isActivePage()) {
            shouldRequestMore(true);
        }
        // The activity must be a MainFragmentActivity, otherwise this cast throws.
        MainFragmentActivity.class.cast(getActivity()).supportInvalidateOptionsMenu();
    }

    @Override
    public void postUpdateDummyHeaderHeight() {
        super.postUpdateDummyHeaderHeight();
    }

    public void becameActive(){}

}
