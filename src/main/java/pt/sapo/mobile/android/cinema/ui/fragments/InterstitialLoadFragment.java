/*
 * Loads a competition's data through its list controller superclass and, on success, records the
 * load time in the TTL table before asking the parent TabsViewPagerFragment to load the active
 * category. refreshContent and notifyContentLoaded switch views found by id in this fragment's
 * layout. The progress view must exist for a refresh, and content_flipper must exist for
 * notifyContentLoaded.
 */
package pt.sapo.mobile.android.cinema.ui.fragments;

import android.widget.ViewFlipper;
import android.widget.ViewSwitcher;

import java.io.IOException;
import java.util.List;

import pt.sapo.mobile.android.cinema.CinemaApp;
import pt.sapo.mobile.android.cinema.R;
import pt.sapo.mobile.android.cinema.db.src_gen.TTL;
import pt.sapo.mobile.android.cinema.db.src_gen.TTLDao;
import pt.sapo.mobile.android.cinema.services.content.ContentRequest;
import pt.sapo.mobile.android.cinema.ui.MainFragmentActivity;
import pt.sapo.mobile.android.cinema.ui.fragments.controller.ListContentControllerFragment;
import pt.sapo.mobile.android.cinema.ui.fragments.navigation.TabsViewPagerFragment;

public class InterstitialLoadFragment extends ListContentControllerFragment {
    /**
     * No child view fragments are created.
     */
    @Override
    public void createViewFragments() {
    }

    @Override
    protected boolean refreshContent(boolean force) {
        boolean refresh = super.refreshContent(force);
        // Acts only when the superclass actually starts a refresh.
        if(refresh){
            final ViewSwitcher statusSwitcher = (ViewSwitcher) getView().findViewById(R.id.progress);
            // If the progress switcher shows child 1 it goes back to 0; otherwise the content
            // flipper fades from its last child back to the first.
            boolean willRefresh = statusSwitcher.getDisplayedChild() == 1;
            if(willRefresh)
                statusSwitcher.setDisplayedChild(0);
            else {
                final ViewFlipper contentSwitcher = (ViewFlipper) getView().findViewById(R.id.content_flipper);
                if (contentSwitcher != null) {
                    fadeOutViewAnimator(contentSwitcher, contentSwitcher.getChildCount() - 1, 0);
                }
            }
        }
        return refresh;
    }

    @Override
    public boolean isLoaded() {
        return super.isLoaded();
    }

    @Override
    public void responseSuccess(List result, ContentRequest.REQUEST_METHOD request, ContentRequest.REQUEST_TYPE type) {
        final MainFragmentActivity mainActivity = MainFragmentActivity.class.cast(getActivity());

        TTLDao ttlDao = CinemaApp.getDaoSession().getTTLDao();
        // The competition id serves as the content URL key; a missing argument reads as 0, giving
        // "0".
        String contentUrl = String.valueOf(getArguments().getLong(getResources().getString(R.string.competition_id)));
        TTL currentTTL;
        // The lookup holds the DAO's monitor; unique() yields null when no row matches, which
        // leads to an insert below.
        synchronized (ttlDao) {
            currentTTL = ttlDao.queryBuilder().where(TTLDao.Properties.ContentType.eq(ttlDao.getTablename()), TTLDao.Properties.ContentURL.eq(contentUrl)).unique();
        }

        // An existing row is updated in place, so each competition keeps a single TTL row with the
        // latest load time.
        boolean edit = currentTTL != null;
        if (!edit)
            currentTTL = new TTL();
        currentTTL.setContentLastUpdated(System.currentTimeMillis());
        currentTTL.setContentType(ttlDao.getTablename());
        currentTTL.setContentURL(contentUrl);

        if (edit)
            ttlDao.update(currentTTL);
        else
            ttlDao.insert(currentTTL);
        try {
            // Hands control to the parent, which must be a TabsViewPagerFragment; load failures
            // are only printed.
            TabsViewPagerFragment.class.cast(getParentFragment()).loadCategory(mainActivity.getActiveCategory(), getArguments().getBoolean("is_main_content"));
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void responseFailed(ContentRequest.REQUEST_METHOD request, ContentRequest.REQUEST_TYPE type) {
        // Java evaluates asserts only when assertions are enabled; otherwise a failed response
        // does nothing here.
        assert getView() != null && getView().findViewById(R.id.progress) != null;
    }

    @Override
    public void responseEmpty(ContentRequest.REQUEST_METHOD request, ContentRequest.REQUEST_TYPE type) {

    }

    @Override
    public void notifyContentLoaded() {
        if(!isAdded())
            return;
        final ViewFlipper contentSwitcher = (ViewFlipper) getView().findViewById(R.id.content_flipper);
        // Switches only while the flipper still shows its first child and only after the view
        // fragment reports it has loaded.
        if (getViewFragment().isLoaded() && contentSwitcher.getDisplayedChild() == 0) {
            fadeOutViewAnimator(contentSwitcher, 0, contentSwitcher.getChildCount() - 1);
            contentSwitcher.setDisplayedChild(contentSwitcher.getChildCount() - 1);
        }
    }
}
