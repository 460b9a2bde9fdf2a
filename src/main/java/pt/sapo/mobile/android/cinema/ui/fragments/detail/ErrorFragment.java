/*
 * A list controller that never loads content and always shows the EMPTY status message instead of
 * a list. isLoaded reports true, and load, content-loaded and view-creation hooks do nothing.
 */
package pt.sapo.mobile.android.cinema.ui.fragments.detail;

import android.widget.TextView;
import android.widget.ViewSwitcher;

import pt.sapo.mobile.android.cinema.R;
import pt.sapo.mobile.android.cinema.services.content.ContentRequest;
import pt.sapo.mobile.android.cinema.ui.fragments.controller.ListContentControllerFragment;

public class ErrorFragment extends ListContentControllerFragment {

    @Override
    public void onResume() {
        super.onResume();

        ViewSwitcher switcher = (ViewSwitcher) getView().findViewById(R.id.progress);
        // Child 1 is the status view holding status_message; child 0 is assumed to be the progress
        // indicator.
        switcher.setDisplayedChild(1);

        TextView message = (TextView) switcher.findViewById(R.id.status_message);
        // The text always comes from the EMPTY status, whatever caused this fragment to be shown.
        message.setText(getResources()
                .getString(ContentRequest.RESPONSE_STATUS.EMPTY.getErrorMessageResId()));
    }


    @Override
    protected void loadIfNeeded() {

    }

    /**
     * Reporting loaded keeps any shared logic from requesting content for this page.
     */
    @Override
    public boolean isLoaded() {
        return true;
    }

    @Override
    public void notifyContentLoaded() {

    }

    @Override
    public void createViewFragments() {

    }
}
