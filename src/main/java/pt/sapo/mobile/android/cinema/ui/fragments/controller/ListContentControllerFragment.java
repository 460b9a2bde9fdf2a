/*
 * Abstract controller fragment for a paged list or grid screen. init copies layout, request,
 * paging and column settings from a Category.Content, and loadContent builds the child view
 * fragments before issuing a NEW request through ContentRequest.perform. The response comes back
 * in treatResponse, which routes it by status to the child view fragment (initContent, notifyError
 * or notifyEmpty) and then updates the error message or list footer. Scroll state (first visible
 * position, top offset of the first child, whether a progress footer exists) is captured in
 * onPause and onSaveInstanceState, read back in the restore callbacks and reapplied in onResume.
 * The child view fragment and the last response list are held only through weak references.
 */
package pt.sapo.mobile.android.cinema.ui.fragments.controller;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewAnimator;
import android.widget.ViewFlipper;
import android.widget.ViewSwitcher;

import com.android.volley.Request;

import de.greenrobot.dao.query.LazyList;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.util.List;

import pt.sapo.mobile.android.cinema.Category;
import pt.sapo.mobile.android.cinema.CinemaApp;
import pt.sapo.mobile.android.cinema.R;
import pt.sapo.mobile.android.cinema.Utils;
import pt.sapo.mobile.android.cinema.services.content.ContentRequest;
import pt.sapo.mobile.android.cinema.ui.fragments.views.ListContentFragment;
import pt.sapo.mobile.android.sapokit.common.Log;
import pt.sapo.mobile.android.sapokit.common.UiUtils;

public abstract class ListContentControllerFragment extends RequestControllerFragment implements ContentRequest.ContentResponseListener {

    private static final long FLOATING_NOTIFICATION_FADE_TIME = 3500;
    public static final int NO_NETWORK_ERROR_RES_ID = R.string.no_network_error;

    /**
     * Child view fragment, set through setViewFragment or found in getViewFragment by looking up a
     * tag equal to the view fragment class name.
     */
    private WeakReference<ViewFragment> mViewFragment;
    /**
     * Last successful response, kept weakly so that onPause can close it when it is a greenDAO
     * LazyList.
     */
    private WeakReference<List> mLazyListReference;
    /**
     * Portrait and landscape column counts chosen in init from the device type;
     * onConfigurationChanged uses them to rescale the scroll position.
     */
    private int mColNum;
    private int mColNumLand;

    private int getLayoutResId() {
        return layoutResId;
    }

    public static interface ViewFragment {
        public boolean isLoaded();

        public RequestControllerFragment getController();

        public void setFooterStatus(int num, ContentRequest.RESPONSE_STATUS responseStatus, ContentRequest.REQUEST_TYPE requestType);

        public void notifyEmpty();

        public void notifyError();

        int getSize();

        public void shouldRequestMore(boolean b);

        void initContent(List content, ContentRequest.REQUEST_METHOD method, ContentRequest.REQUEST_TYPE requestType);

        void requestContent();
    }

    /**
     * Scroll state shared by the lifecycle callbacks: written in onPause and
     * onConfigurationChanged, read from the bundle on restore, and reapplied in onResume.
     */
    private int mPosition;
    private int mPositionTop;
    private boolean bHasProgressFooter;

    private Class<? extends ViewFragment> viewFragmentClass;
    private String title;
    private int viewFragmentLayoutResId;
    private int viewFragmentEntryLayoutResId;
    public String mContentId;
    private int layoutResId;
    private int limit;
    private Long ttl;

    /**
     * Implemented by subclasses; it is called from onCreate on recreation and from loadContent
     * before the first NEW request.
     */
    abstract public void createViewFragments ();

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The same three keys are read in onCreateView, onViewCreated, onActivityCreated and
        // onViewStateRestored; each reads the same bundle, so the fields end up with the saved
        // values whichever callback runs last.
        if(savedInstanceState!=null) {
            mPosition = savedInstanceState.getInt("mPosition");
            mPositionTop = savedInstanceState.getInt("mPositionTop");
            bHasProgressFooter = savedInstanceState.getBoolean("bHasProgressFooter");
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if(savedInstanceState!=null) {
            mPosition = savedInstanceState.getInt("mPosition");
            mPositionTop = savedInstanceState.getInt("mPositionTop");
            bHasProgressFooter = savedInstanceState.getBoolean("bHasProgressFooter");
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if(savedInstanceState!=null) {
            mPosition = savedInstanceState.getInt("mPosition");
            mPositionTop = savedInstanceState.getInt("mPositionTop");
            bHasProgressFooter = savedInstanceState.getBoolean("bHasProgressFooter");
        }


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only recreation rebuilds the view fragments here; a fresh fragment gets them through
        // loadContent.
        if(savedInstanceState != null) {
            createViewFragments();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The view must exist because the restore work is posted to it.
        if(isAdded() && getViewFragment()!=null && getViewFragment().isAdded() && getViewFragment().getView() != null) {
            // Posting waits until the list has been laid out, so its current position can be
            // compared with the saved one.
            getViewFragment().getView().post(new Runnable() {
                @Override
                public void run() {
                    if(getViewFragment().getListView() != null){
                        ListView list = getViewFragment().getListView();
                        // Restores only when something differs: the first visible position, the
                        // top offset of the first child, or whether a footer is present.
                        if(list.getFirstVisiblePosition() != mPosition
                                ||
                                (list.getChildAt(0) != null && list.getChildAt(0).getTop() != mPositionTop)
                                ||
                                ((list.getFooterViewsCount() > 0) ? true : false) != bHasProgressFooter){
                            // The inner post fetches the view fragment and list again because
                            // either may be gone by the time it runs.
                            list.post(new Runnable() {
                                @Override
                                public void run() {
                                    if(getViewFragment()==null) return;
                                    ListView list = getViewFragment().getListView();
                                    if(list == null ) return;

                                    list.setSelectionFromTop(mPosition, mPositionTop);
                                    // The saved state had a progress footer but the rebuilt list
                                    // does not, so one is added back.
                                    if(bHasProgressFooter && list.getFooterViewsCount() == 0) getViewFragment().addProgressFooter(list, LayoutInflater.from(CinemaApp.getAppContext()));
                                }
                            });
                        }
                    }
                }
            });
        }

    }

    @Override
    public void onPause() {
        super.onPause();

        // The weak reference may already be cleared, in which case nothing is closed; closing a
        // LazyList releases its cursor.
        List lazyList = getLazyListReference();
        if(lazyList!=null && lazyList instanceof LazyList) {
            LazyList lazy = LazyList.class.cast(lazyList);
            lazy.close();
        }

        ListContentFragment viewFragment = getViewFragment();
        if(viewFragment!=null && viewFragment.isAdded()) {
            ListView list = viewFragment.getListView();
            if(list != null) {
                View c = list.getChildAt(0);
                // mPositionTop only changes when a first child exists, so an empty list keeps the
                // previous offset.
                mPosition = list.getFirstVisiblePosition();
                if(c != null) mPositionTop = c.getTop();
                bHasProgressFooter = (list.getFooterViewsCount() > 0) ? true : false;
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("contentId", mContentId);

        ListContentFragment vFragment = getViewFragment();
        if(vFragment != null && vFragment.isAdded()) {
            ListView content = vFragment.getListView();
            if(content != null) {
                View view = content.getChildAt(0);
                outState.putInt("mPosition", content.getFirstVisiblePosition());
                // The offset saved here adds the child's top padding, while onPause stores getTop
                // alone; with no child the saved offset is 0.
                outState.putInt("mPositionTop", view != null ? (view.getTop() + view.getPaddingTop()) : 0);
                outState.putBoolean("bHasProgressFooter", (content.getFooterViewsCount() > 0) ? true : false);
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(savedInstanceState!=null) {
            mPosition = savedInstanceState.getInt("mPosition");
            mPositionTop = savedInstanceState.getInt("mPositionTop");
            bHasProgressFooter = savedInstanceState.getBoolean("bHasProgressFooter");
        }
        // layoutResId comes from init, so init must run before the view is created.
        return inflater.inflate(getLayoutResId(), container, false);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Rescales only when the two column counts differ. Example: portrait 2, landscape 4; on
        // turning to landscape numCol is 4 and prevCol is 2, so a first visible position of 10
        // becomes 10*2/4 = 5 (integer division).
        if(getColNum() != getColNumLand() && getViewFragment()!=null) {
            ListView gv = getViewFragment().getListView();
            gv.invalidateViews();
            // Any orientation other than portrait uses the landscape count.
            int numCol = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT ?
                    getColNum() :
                    getColNumLand();
            // The previous count is taken to be the other of the two values.
            int prevCol = numCol == getColNum() ?  getColNumLand() : getColNum();
            mPosition = (gv.getFirstVisiblePosition()*prevCol)/numCol;

            gv.setSelectionFromTop(mPosition, mPositionTop);
        }
    }

    /**
     * Pushes the status switcher down by the toolbar height; before the view exists it only logs.
     */
    public void updateErrorNotificationPadding(int toolbarHeight) {
        if(getView()!=null) {
            ViewSwitcher statusSwitcher = (ViewSwitcher)getView().findViewById(R.id.progress);
            statusSwitcher.setPadding(0, toolbarHeight, 0, 0);
        } else {
            Log.e("Cinema", "CANT UPDATE ERROR NOTIFICATION !!!");
        }
    }

    public ListContentFragment getViewFragment() {
        // After a lookup that finds nothing, mViewFragment holds a reference to null, so later
        // calls return null without searching again until setViewFragment is called.
        if(mViewFragment == null && getViewFragmentClass()!=null) {
            setViewFragment((ViewFragment) getChildFragmentManager().findFragmentByTag(getViewFragmentClass().getName()));
        }
        // Returns null unless the referent is still alive and is a ListContentFragment.
        return mViewFragment != null && mViewFragment.get()!= null && mViewFragment.get() instanceof ListContentFragment ? (ListContentFragment)mViewFragment.get() : null;
    }

    private List getLazyListReference() {
        return mLazyListReference != null ? this.mLazyListReference.get() : null;
    }

    protected void setLazyListReference(List content) {
        this.mLazyListReference = new WeakReference(content);
    }

    @Override
    public boolean isLoaded() {
        ViewFragment vFragment = getViewFragment();
        return vFragment !=null && vFragment.isLoaded();
    }

    public void requestContent(ContentRequest.REQUEST_METHOD method) {

        // Stops the child from asking for more pages while this request is started; the type
        // passed on is always NETWORK.
        if(getViewFragment()!=null) getViewFragment().shouldRequestMore(false);
        requestContent(method, ContentRequest.REQUEST_TYPE.NETWORK);
    }

    public void requestContent(ContentRequest.REQUEST_METHOD method, final ContentRequest.REQUEST_TYPE forcedType){

        // The request is built by reflection with this fragment as the listener and getPriority as
        // its priority; any reflective failure is printed and no request is stored. getArguments
        // must be non-null for the log line.
        if(getContentRequestClass()!=null) {
            try {
                Log.e("Cinema", "Requesting content for tab :" + getArguments().getString("tabTitle"));
                ContentRequest req = ContentRequest.perform(getContentRequestClass(), this, method, getPriority());
                setContentRequest(req);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (java.lang.InstantiationException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }

    public void responseSuccess(List response, ContentRequest.REQUEST_METHOD method, ContentRequest.REQUEST_TYPE requestType) {
        // Assertions only run when enabled; in normal builds the isAdded and null guard below is
        // the only check.
        assert getViewFragment()!=null && response != null && !response.isEmpty() : "Response is null or empty for tab :"+getArguments().getString("tabTitle");

        if(isAdded() && getViewFragment()!=null) {
            getViewFragment().initContent(response, method, requestType);
            // Kept so onPause can close the list if it is lazy.
            setLazyListReference(response);
        }
    }

    public void responseFailed(ContentRequest.REQUEST_METHOD method, ContentRequest.REQUEST_TYPE requestType) {
        assert getViewFragment()!=null;
        if(getViewFragment()!=null) getViewFragment().notifyError();
    }

    protected void treatErrorNotifications(int num, ContentRequest.REQUEST_METHOD method, ContentRequest.RESPONSE_STATUS responseStatus, ContentRequest.REQUEST_TYPE requestType) {
        // While the list is still empty an error is shown in the status switcher; once it has
        // content, the content flipper is switched to child 1 and the footer reports the status
        // instead.
        if(isAdded() && getView() !=null) {
            assert isAdded();

            if(!isLoaded()) { // GRID IS NOT FILLED
                String errorMessage = getErrorMessage(responseStatus);
                if(errorMessage != null) showContentErrorMessage(errorMessage, responseStatus);
            } else { // GRID IS FILLED ALREADY

                ViewFlipper contentFlipper = (ViewFlipper)getView().findViewById(R.id.content_flipper);
                // The switch is skipped when child 1 is already displayed.
                if(contentFlipper.getDisplayedChild() != 1) fadeOutViewAnimator(contentFlipper, 0, 1);

                getViewFragment().setFooterStatus(num, responseStatus, requestType);
            }
        }
    }

    public String getErrorMessage(ContentRequest.RESPONSE_STATUS responseStatus) {
        // Returns null when connected and the status has no positive message resource id;
        // treatErrorNotifications then shows nothing.
        String errorMessage = null;

        Resources res = getResources();
        // Without a connection the no-network text is used for every status.
        if(  Utils.haveConnection(getActivity())) { // CONNECTION AVAILABLE, ERROR FROM RESPONSE STATUS
            if(responseStatus.getErrorMessageResId() > 0)
                errorMessage = res.getString(responseStatus.getErrorMessageResId());
        } else { // NO CONNECTION
            errorMessage = res.getString (NO_NETWORK_ERROR_RES_ID);
        }
        return errorMessage;
    }

    protected void showContentErrorMessage(final String errorMessage, final ContentRequest.RESPONSE_STATUS responseStatus) {
        // getView must be non-null here; treatErrorNotifications checks it, while refreshContent
        // does not.
        final ViewSwitcher statusSwitcher = (ViewSwitcher)getView().findViewById(R.id.progress);
        if(statusSwitcher != null) {
            final TextView statusMessage = (TextView)statusSwitcher.findViewById(R.id.status_message);
            View refreshButton = statusSwitcher.findViewById(R.id.refresh_button);

            final View errorLabel = statusSwitcher.findViewById(R.id.error_label);
            if(errorLabel!=null) {
                // The error label is shown only for FAILURE while a connection exists, so it stays
                // hidden for no-network errors.
                errorLabel.setVisibility(responseStatus.equals(ContentRequest.RESPONSE_STATUS.FAILURE) &&
                        Utils.haveConnection(CinemaApp.getAppContext())
                        ? View.VISIBLE
                        : View.GONE);
            }

            refreshButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The refresh button reruns the REFRESH path, which may show this message
                    // again if there is still no connection.
                    refreshContent(true);
                }
            });

            // The text is set through a post on the message view, so it runs on that view's
            // message queue.
            statusMessage.post(new Runnable() {
                @Override
                public void run() {
                    statusMessage.setText(errorMessage);
                }
            });
            // Moves from the progress child (0) to the message child (1) only when the progress
            // child is showing.
            if(statusSwitcher.getDisplayedChild() == 0)
                fadeOutViewAnimator(statusSwitcher, 0, 1);
        }
    }

    public void responseEmpty(ContentRequest.REQUEST_METHOD method, ContentRequest.REQUEST_TYPE requestType) {
        assert getViewFragment()!=null;
        if(getViewFragment()!=null) getViewFragment().notifyEmpty();
    }



    @Override
    public void treatResponse(List content, ContentRequest.REQUEST_METHOD method, ContentRequest.REQUEST_TYPE requestType, ContentRequest.RESPONSE_STATUS responseStatus, Class <? extends ContentRequest> callingClass) {
        // content.size() is read for every status, so the request must pass a non-null list even
        // for FAILURE and EMPTY.
        assert method!=null && requestType!=null && responseStatus!=null;

        int num = content.size();

        // Dispatch runs first so that isLoaded in treatErrorNotifications already reflects content
        // that was just set.
        switch(responseStatus) {
            case SUCCESS :
                responseSuccess(content, method, requestType);
                break;
            case FAILURE:
                responseFailed(method, requestType);
                break;
            case EMPTY:
                responseEmpty(method, requestType);
                break;
            default: throw new IllegalArgumentException("Received invalid RESPONSE_STATUS");
        }

        treatErrorNotifications(num, method, responseStatus, requestType);
    }

    @Override
    public Long getTTL() {
        return ttl;
    }

    @Override
    public int getOffset(ContentRequest.REQUEST_METHOD method) {
        // NEW and REFRESH start at 0; other methods append after what the child already holds. For
        // example, with 20 items loaded the offset is 20. This requires a view fragment.
        return method == ContentRequest.REQUEST_METHOD.NEW || method == ContentRequest.REQUEST_METHOD.REFRESH ?
                0 :
                getViewFragment().getSize();
    }

    @Override
    public int getLimit() {
        // A detached fragment reports a limit of 0.
        return isAdded() ? limit : 0;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }



    public int getColNum() {
        return mColNum;
    }

    public int getColNumLand() {
        return mColNumLand;
    }



    /**
     * Returns false and shows the no-network message when there is no connection; otherwise any
     * running request is cancelled so that REFRESH replaces it.
     */
    protected boolean refreshContent(boolean recreate) {
        boolean result = true;
        if(  Utils.haveConnection(CinemaApp.getAppContext())) {
            if(isRunningRequest() != null) {
                Log.e("Cinema", "Will cancel request because : refresh");
                cancelRequest();
            }
            requestContent(ContentRequest.REQUEST_METHOD.REFRESH);
        } else {
            result = false;
            showContentErrorMessage(getResources().getString(R.string.no_network_error), ContentRequest.RESPONSE_STATUS.FAILURE);
        }

        return result;
    }



    /**
     * Switches the animator to child `to` through a post on the animator; no animation is set
     * here.
     */
    public static void fadeOutViewAnimator(final ViewAnimator viewAnimator, int from, final int to) {

        viewAnimator.post(new Runnable() {
            @Override
            public void run() {
                viewAnimator.setDisplayedChild(to);
            }
        });
    }


    public abstract void notifyContentLoaded();



    @Override
    public void loadContent() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                createViewFragments();
                requestContent(ContentRequest.REQUEST_METHOD.NEW);
            }
        });
    }

    public static long getFloatingNotificationFadeTime() {
        return FLOATING_NOTIFICATION_FADE_TIME;
    }

    public void setViewFragment(ViewFragment viewFragment) {
        this.mViewFragment = new WeakReference<>(viewFragment);
    }

    public Class<? extends ViewFragment> getViewFragmentClass() {
        return viewFragmentClass;
    }

    public String getTitle() {
        return title;
    }

    public int getViewFragmentLayoutResId() {
        return viewFragmentLayoutResId;
    }

    public int getViewFragmentEntryLayoutResId() {
        return viewFragmentEntryLayoutResId;
    }

    public String getContentId() {
        return mContentId;
    }

    /**
     * Must run before onCreateView, which inflates layoutResId, and before loadContent, which
     * needs the request class and view fragment class.
     */
    public void init(Category.Content content) {

        assert content!=null;
        /**
         * Data Initialization
         */
        this.title = content.getTitle();
        this.mContentId = content.getId();
        // Unchecked cast through the raw Class type; a class that does not implement ViewFragment
        // is not rejected here.
        this.viewFragmentClass = (Class<? extends ViewFragment>) (Class) content.getChildFragmentClass();
        setContentRequestClass(content.getRequestClass());

        this.layoutResId = content.getLayoutResId();
        this.viewFragmentEntryLayoutResId = content.getChildEntryLayoutResId();
        this.viewFragmentLayoutResId = content.getChildLayoutResId();
        this.limit = content.getLimit();
        setOnClickId(content.getOnClickId());
        this.ttl = content.getTTL();

        int colNum;
        int colNumLand;

        // Tablets use the tablet portrait and landscape counts, except 7-inch tablets, which use
        // the phablet counts.
        if(UiUtils.isTabletDevice(CinemaApp.getAppContext())) {
            // 7" tablets use the phablet grid sizes
            if(UiUtils.is7InchTablet(CinemaApp.getAppContext())) {
                colNum = content.getGridNumberPhablet();
                colNumLand = content.getGridNumberPhabletLandscape();
            }
            else {
                colNum = content.getGridNumberTablet();
                colNumLand = content.getGridNumberTabletLandscape();
            }
        } else {
            colNum = content.getGridNumberPhone();
            // Phones always use a single column in landscape.
            colNumLand = 1;
        }

        this.mColNum = colNum;
        this.mColNumLand = colNumLand;

    }


    /**
     * Every request from this controller gets IMMEDIATE priority unless a subclass overrides this
     * method.
     */
    public Request.Priority getPriority() {
        return Request.Priority.IMMEDIATE;
    }
}
