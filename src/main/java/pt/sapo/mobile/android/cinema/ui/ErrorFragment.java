/*
 * A controller fragment that never loads content of its own and, on resume, shows the
 * empty-content message in the progress switcher, then fades the content flipper to its last
 * child. createViewFragments, loadIfNeeded and notifyContentLoaded do nothing, and isLoaded
 * reports true, so the inherited controller code treats this fragment as already finished.
 */
package pt.sapo.mobile.android.cinema.ui;

import android.os.Bundle;
import android.widget.TextView;
import android.widget.ViewFlipper;
import android.widget.ViewSwitcher;

import pt.sapo.mobile.android.cinema.R;
import pt.sapo.mobile.android.cinema.services.content.ContentRequest;
import pt.sapo.mobile.android.cinema.ui.fragments.controller.ListContentControllerFragment;

public class ErrorFragment extends ListContentControllerFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void createViewFragments() {}

    @Override
    protected void loadIfNeeded() {}

    @Override
    public boolean isLoaded() {
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        ViewSwitcher progressSwitcher = (ViewSwitcher) getView().findViewById(R.id.progress);
        // Child 1 of the progress switcher holds the status text. That text comes from the error
        // resource of the EMPTY response status.
        progressSwitcher.setDisplayedChild(1);
        TextView statusMessage = (TextView) progressSwitcher.findViewById(R.id.status_message);
        statusMessage.setText(getResources().getString(ContentRequest.RESPONSE_STATUS.EMPTY.getErrorMessageResId()));

        if(isAdded()) {
            ViewFlipper contentSwitcher = (ViewFlipper) getView().findViewById(R.id.content_flipper);
            // Only flips when a loaded view fragment exists and the content flipper still shows
            // its first child, so a repeated resume does not replay the fade.
            if(getViewFragment() != null && getViewFragment().isLoaded() && contentSwitcher.getDisplayedChild() == 0) {
                // Fades from child 0 to the last child, then also sets the last child as displayed
                // so the flipper stays there once the animation ends.
                fadeOutViewAnimator(contentSwitcher, 0, contentSwitcher.getChildCount() - 1);
                contentSwitcher.setDisplayedChild(contentSwitcher.getChildCount() - 1);
            }
        }
    }

    @Override
    public void notifyContentLoaded() {}
}
