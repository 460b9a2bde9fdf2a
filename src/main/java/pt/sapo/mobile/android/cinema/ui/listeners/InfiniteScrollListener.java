/*
 * Extends the indicator scroll listener to load more list content. On each scroll, and whenever it
 * is switched active, it checks whether the visible window is near the end of the list and, if so,
 * asks the list controller for the MORE page. Lists flagged as eager loaders skip the position
 * check and request every time. The scroll-driven check runs only while the listener is active and
 * the controller's limit is non-negative.
 */
package pt.sapo.mobile.android.cinema.ui.listeners;

import android.widget.AbsListView;
import android.widget.ListView;

import pt.sapo.mobile.android.cinema.CinemaApp;
import pt.sapo.mobile.android.cinema.R;
import pt.sapo.mobile.android.cinema.Utils;
import pt.sapo.mobile.android.cinema.services.content.ContentRequest;
import pt.sapo.mobile.android.cinema.ui.fragments.controller.ListContentControllerFragment;
import pt.sapo.mobile.android.cinema.ui.fragments.controller.RequestControllerFragment;
import pt.sapo.mobile.android.sapokit.common.Log;

public class InfiniteScrollListener extends ScrollingIndicatorListener {


    public InfiniteScrollListener(RequestControllerFragment child) {
        super(child);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        super.onScrollStateChanged(view, scrollState);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);

        // All three must hold: the listener is active, the controller is a
        // ListContentControllerFragment, and its limit is zero or more. A negative limit turns
        // infinite scroll off.
        if(isActive() && getListContent() instanceof ListContentControllerFragment && ListContentControllerFragment.class.cast(getListContent()).getLimit() >= 0) {
            if(view != null) {
                // Assumes the scrolled view is a ListView; any other AbsListView throws here.
                ListView lv = (ListView) view;
                requestIfAtRange(lv);
            }
        }

    }

    public void requestIfAtRange(ListView lv) {
        boolean shouldRequest;

        RequestControllerFragment listContent = getListContent();

        // The eager loader flag comes from the controller's arguments; an absent flag reads false.
        boolean isEagerLoader = listContent.getArguments()
                .getBoolean(listContent.getResources().getString(R.string.eager_loader));

        if(!isEagerLoader){

            long firstVisibleItem = lv.getFirstVisiblePosition();

            // The last visible row's offset from the first: the count of visible rows minus one.
            long lastVisibleOffset = lv.getLastVisiblePosition() - lv.getFirstVisiblePosition();

            long maxItems = lv.getCount();

            // Integer division makes the threshold half the offset, rounded down. For example,
            // rows 10 through 16 visible give an offset of 6 and a threshold of 3.
            int visibleThreshold = ((int) (lastVisibleOffset / 2));

            // The request fires when the total minus the offset is at most the threshold plus the
            // first position. In landscape with 40 rows and rows 31 to 37 visible, 40 − 6 = 34 ≤ 3
            // + 31, so more is requested. With rows 30 to 36 visible, 34 ≤ 33 fails. In portrait,
            // the header count comes off the total and, once the first row is past the headers,
            // off the offset too.
            boolean portrait = Utils.isPortrait(CinemaApp.getAppContext());

            // in portrait the header views are not counted as list items
            if( ((portrait) ? maxItems - lv.getHeaderViewsCount() : maxItems) - ((firstVisibleItem >= lv.getHeaderViewsCount() && portrait) ? (lastVisibleOffset - lv.getHeaderViewsCount()) : lastVisibleOffset)
                    <= visibleThreshold + firstVisibleItem) {
                shouldRequest = true;
            }
            else {
                shouldRequest = false;
            }
        }
        else {
            shouldRequest = true;
        }

        if(shouldRequest) {
            // The cast is checked in onScroll but not on the setActive path. The message is logged
            // at error level even though this is the normal path.
            ListContentControllerFragment.class.cast(listContent).requestContent(ContentRequest.REQUEST_METHOD.MORE);
            Log.e("Cinema", "Infinite Scroll requests more data.");
        }
    }


    @Override
    public void setActive(boolean active) {
        Log.d("Cinema", "InfiniteScroller is :" + ((active) ? "active" : "inactive"));
        // Checking at activation lets a list that is already short load more without waiting for a
        // scroll. This runs before bActive is set, and requestIfAtRange does not consult isActive.
        if(active){
            ListView content = ListContentControllerFragment.class.cast(getListContent()).getViewFragment().getListView();
            if(content != null) {
                requestIfAtRange(content);
            }
        }
        super.setActive(active);
    }



    @Override
    public boolean isActive() {
        return super.isActive();
    }
}
