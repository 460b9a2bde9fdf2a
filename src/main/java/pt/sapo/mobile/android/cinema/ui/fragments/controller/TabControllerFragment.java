/*
 * Controls one page inside a tabbed pager. It loads the page's list only when the page is active,
 * when there is no parent, or when the parent's main tab has loaded. It turns request results into
 * floating notifications on the parent, and it cancels or reprioritises requests based on which
 * page is active. It also follows the parent's shared indicator scroller: scroll calls go to the
 * parent unless the page is locked or a parallax pager is not idle. After each forwarded call, the
 * parent's indicator offset is copied into mIndicatorScroll, which survives state restores and
 * sets the error view's padding.
 */
package pt.sapo.mobile.android.cinema.ui.fragments.controller;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ViewFlipper;
import android.widget.ViewSwitcher;

import com.android.volley.Request.Priority;

import java.util.List;

import pt.sapo.mobile.android.cinema.CinemaApp;
import pt.sapo.mobile.android.cinema.R;
import pt.sapo.mobile.android.cinema.Utils;
import pt.sapo.mobile.android.cinema.services.content.ContentRequest;
import pt.sapo.mobile.android.cinema.services.content.ContentRequest.REQUEST_METHOD;
import pt.sapo.mobile.android.cinema.services.content.ContentRequest.REQUEST_TYPE;
import pt.sapo.mobile.android.cinema.services.content.ContentRequest.RESPONSE_STATUS;
import pt.sapo.mobile.android.cinema.ui.MainFragmentActivity;
import pt.sapo.mobile.android.cinema.ui.fragments.IndicatorViewPagerFragment;
import pt.sapo.mobile.android.cinema.ui.fragments.navigation.ParallaxTabsViewPagerFragment;
import pt.sapo.mobile.android.cinema.ui.fragments.navigation.TabsViewPagerFragment;
import pt.sapo.mobile.android.cinema.ui.fragments.views.TabListContentFragment;
import pt.sapo.mobile.android.sapokit.common.Log;

/**
 * This class is responsible for managing a list inside a Tab
 */
public class TabControllerFragment extends ViewPagerControllerFragment
		implements IndicatorViewPagerFragment.IndicatorScrollerListener {

	/**
	 * Last indicator offset read from the parent. It is reread from saved state in several
	 * lifecycle callbacks and subtracted from the indicator height to pad the progress switcher.
	 */
	private int mIndicatorScroll;
	/**
	 * While true, the scroll methods stop forwarding to the parent. Only setLocked changes it.
	 */
	private boolean bLocked;

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			mIndicatorScroll = savedInstanceState.getInt("mIndicatorScroll");
		}
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if (savedInstanceState != null) {
			mIndicatorScroll = savedInstanceState.getInt("mIndicatorScroll");
		}
	}

	@Override
	public void onViewStateRestored(final Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);

		if (savedInstanceState != null) {
			mIndicatorScroll = savedInstanceState.getInt("mIndicatorScroll");
		}
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		if (getViewFragment() != null) {

			if (getViewFragment().isAdded()) {
				final ListView listView = getViewFragment().getListView();
				if (listView != null) {
					// The offset is saved only while the view fragment is added and has a list
					// view. Otherwise the key is missing, and getInt on restore gives 0.
					outState.putInt("mIndicatorScroll", mIndicatorScroll);
				}
			}
		}
	}

	/**
	 * Updates the padding of the View that displays any error that might occur
	 */
	@Override
	public void updateErrorNotificationPadding(final int indicatorScrollerHeight) {
		final View v = getView();
		if (v != null) {
			final ViewSwitcher listContentFlipper = (ViewSwitcher) v.findViewById(R.id.progress);
			if (listContentFlipper != null) {
				// The top padding is the part of the indicator still on screen. For example, a
				// height of 120 and a scroll of 40 give a padding of 80, so the error view starts
				// just below the indicator.
				listContentFlipper.setPadding(0, indicatorScrollerHeight - mIndicatorScroll, 0, 0);
			}
		} else Log.e("Cinema", "CANT UPDATE ERROR NOTIFICATION !!!");
	}

	@Override
	public void onResume() {
		super.onResume();
		// The offline warning appears only when the list already has content to show. An empty
		// list shows its own error state instead.
		if (!Utils.haveConnection(getActivity())
				&& getParent() != null && getViewFragment() != null && getViewFragment().getSize() > 0) {
			getParent().showFloatingNotification(getString(R.string.no_network_error));
		}

		setPullToRefreshLayout();
	}

	@Override
	public void becameActive() {
		super.becameActive();
		// ask Activity to update the menu.
		MainFragmentActivity mainFragmentActivity = MainFragmentActivity.class
				.cast(getActivity());
		// The cast assumes the host is MainFragmentActivity and throws ClassCastException for any
		// other activity.
		mainFragmentActivity.supportInvalidateOptionsMenu();

		setPullToRefreshLayout();
	}

	@Override
	protected void setPullToRefreshLayout() {
		// Only the active page sets up pull-to-refresh, so hidden pages don't take over the
		// refresh layout.
		if (isActivePage()) {
			super.setPullToRefreshLayout();
		}
	}

	@Override
	public void becameHidden() {
		super.becameHidden();
	}

	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		if (savedInstanceState != null) {
			mIndicatorScroll = savedInstanceState.getInt("mIndicatorScroll");
		}

		final TabListContentFragment viewFragment = getViewFragment();

		if (getParent() != null && getParent().getView() != null) {
			// Posted so that it runs after the parent has been laid out, when getIndicatorHeight
			// returns a measured value.
			getParent().getView().post(new Runnable() {
				@Override
				public void run() {
					updateErrorNotificationPadding(getParent().getIndicatorHeight());
				}
			});
		}
	}

	@Override
	protected void loadIfNeeded() {
		// Shows child 0 of the progress switcher first. getView must be non-null when this runs.
		final ViewSwitcher listContentFlipper = (ViewSwitcher) getView().findViewById(R.id.progress);
		if (listContentFlipper != null) {
			listContentFlipper.setDisplayedChild(0);
		}

		// Nothing happens while a request is running, so repeated calls never start a second load.
		if (isRunningRequest() == null) {
			if (!isLoaded()) {
				// The Active page may not be this page, when the user clicks
				// programmatically
				// on another tab.
				if (isActivePage()
						|| (getParent() == null || // Parent may have been detached at this time.
						getParent().isMainTabLoaded())) {

					// Inactive tabs wait until the parent's main tab has loaded before they fetch.
					// A missing parent lets the load go ahead.
					loadContent();
				}
			} else {
				// Make sure the flipper is pointing to what is displayed.
				final ViewFlipper contentFlipper = (ViewFlipper) getView().findViewById(R.id.content_flipper);
				if (contentFlipper.getDisplayedChild() == 0) {
					// When the content is already loaded but the flipper still shows child 0, it
					// jumps to the last child, which holds the content.
					contentFlipper.setDisplayedChild(contentFlipper.getChildCount() - 1);
				}
			}
		}
	}

	@Override
	public void responseSuccess(final List response, final REQUEST_METHOD method, final REQUEST_TYPE requestType) {
		super.responseSuccess(response, method, requestType);
	}

	@Override
	protected void treatErrorNotifications(final int contentSize, final REQUEST_METHOD method, final RESPONSE_STATUS status,
											final REQUEST_TYPE type) {
		// After the base handling, the floating notification is changed only for the active,
		// loaded page with a parent, and never for MORE requests.
		super.treatErrorNotifications(contentSize, method, status, type);

		// Do not treat the response if this page is not the active page
		if (isActivePage() && isLoaded() && getParent() != null && method != REQUEST_METHOD.MORE) {
			// The getView will be null after the device rotates.
			if ((status == RESPONSE_STATUS.SUCCESS && Utils.haveConnection(getActivity())) ||
					getViewFragment() == null || getViewFragment().getSize() <= 0) {
				// Hidden on success with a connection, and also when the list is empty, because
				// the empty list shows its own error. Any other case shows the message for the
				// status.
				getParent().hideFloatingNotification();
			}
			else {
				getParent().showFloatingNotification(getErrorMessage(status));
			}

			// update the Dummy Header Height.
			updateDummyHeaderHeight();
		}
	}

	@Override
	public void treatResponse(final List content, final REQUEST_METHOD method, final REQUEST_TYPE requestType,
								final RESPONSE_STATUS responseStatus, final Class<? extends ContentRequest> callingClass) {
		super.treatResponse(content, method, requestType, responseStatus, callingClass);
	}

	@Override
	public boolean refreshContent(final boolean bUserInitiated) {
		// This check runs only when assertions are enabled.
		assert isActivePage();

		final boolean bWillRefresh = super.refreshContent(bUserInitiated);

		if (bWillRefresh) {
			if (bUserInitiated) {
				// Cancel outstanding requests to this page
				if (getParent() != null) {
					// A user-initiated refresh cancels the parent's other outstanding requests
					// before this page reloads.
					getParent().cancelOthers(this);
				}
			}

			if (bUserInitiated) {
				final TabListContentFragment viewFragment = getViewFragment();
				if (viewFragment != null) {
					final ListView listView = viewFragment.getListView();

					// clear the list adapter
					final ArrayAdapter adapter = ArrayAdapter.class.cast(viewFragment.getListAdapter());
					// The list is cleared and a progress footer is added, but only if no footer
					// exists, so footers don't stack up. This shows a loading state while the new
					// request runs.
					adapter.clear();

					// add progress footer.
					if (listView.getFooterViewsCount() == 0) {
						viewFragment.addProgressFooter(listView, LayoutInflater.from(CinemaApp.getAppContext()));
					}
				}
			}
		}

		return bWillRefresh;
	}

	@Override
	public boolean cancelRequest() {
		final boolean bWillCancel = super.cancelRequest();

		if (bWillCancel) {
			Log.e("Cinema", "Will cancel Request for tab : " + getArguments().getString("tabTitle"));
		}

		// the response will not arrive, so stop the refresh indicator
		final TabListContentFragment viewFragment = getViewFragment();
		// A cancelled request sends no response, so the refresh indicator is stopped here, but
		// only while the view fragment is attached.
		if (viewFragment != null && viewFragment.isAdded() && isRefreshing()) {
			setRefreshStatus(false);
		}

		return bWillCancel;
	}

	@Override
	public Priority getPriority() {
		// The active page's requests get IMMEDIATE priority, and hidden tabs get LOW.
		return (isActivePage() ? Priority.IMMEDIATE : Priority.LOW);
	}

	@Override
	public TabsViewPagerFragment getParent() {
		final Fragment parent = getParentFragment();
		assert parent instanceof TabsViewPagerFragment : "Illegal parent fragment : " + parent.getClass().getSimpleName();
		// A null parent casts to null, which the many getParent null checks rely on.
		return TabsViewPagerFragment.class.cast(parent);
	}

	@Override
	public void notifyContentLoaded() {
		super.notifyContentLoaded();
		// Notify the Parent that loading content has finished.
		if (getParent() != null) {
			getParent().notifyPageLoaded(this);
		}
	}

	@Override
	public void requestContent(final REQUEST_METHOD method) {
		if (isActivePage() && getParent() != null) {
			// The active page cancels the parent's outstanding requests before it sends its own.
			getParent().cancelRequests();
		}

		super.requestContent(method);
	}

	public void updateDummyHeaderHeight() {
		final TabListContentFragment viewFragment = getViewFragment();
		if (viewFragment != null && viewFragment.isAdded()) {
			viewFragment.postUpdateDummyHeaderHeight();
		}
	}

	public void bringIndicatorToFront() {
		if (getParent() != null) {
			getParent().bringIndicatorScrollerToFront();
		}
	}

	@Override
	public void scrollIndicatorBy(int scrollY) {

		// While a parallax pager is swiping or settling, this page's scroll events are ignored, so
		// the indicator stays put during a page change.
		if (getParent() instanceof ParallaxTabsViewPagerFragment) {
			ParallaxTabsViewPagerFragment parent = ParallaxTabsViewPagerFragment.class.cast(getParent());
			if (parent.getViewPagerScrollState() != ViewPager.SCROLL_STATE_IDLE) {
				return;
			}
		}

		if (!bLocked) {
			getParent().scrollIndicatorBy(scrollY);
			// After the parent moves the indicator, the resulting offset is copied here so that
			// the padding and saved state match it.
			setIndicatorScroll();
		}
	}

	@Override
	public void notifyIndicatorScrolled() {
		if (getParent() instanceof ParallaxTabsViewPagerFragment) {
			ParallaxTabsViewPagerFragment parent = ParallaxTabsViewPagerFragment.class.cast(getParent());
			if (parent.getViewPagerScrollState() != ViewPager.SCROLL_STATE_IDLE) {
				return;
			}
		}

		if (!bLocked) {
			getParent().notifyIndicatorScrolled();
			setIndicatorScroll();
		}
	}

	@Override
	public int getIndicatorScroll() {
		return mIndicatorScroll;
	}

	public void setIndicatorScroll() {
		mIndicatorScroll = getParent().getIndicatorScroll();
	}

	@Override
	public void scrollIndicatorTo(int scrollY) {
		if (getParent() instanceof ParallaxTabsViewPagerFragment) {
			ParallaxTabsViewPagerFragment parent = ParallaxTabsViewPagerFragment
					.class.cast(getParent());

			if (parent.getViewPagerScrollState() != ViewPager.SCROLL_STATE_IDLE) {
				return;
			}
		} else if (!(getParent() instanceof TabsViewPagerFragment)) {
			return;
		}

		if (!bLocked) {
			getParent().scrollIndicatorTo(scrollY);
			setIndicatorScroll();
		}
	}

	@Override
	public String getActionDetail() {
		// Uses the parent's active tab title when there is a parent, and the superclass value
		// otherwise. getSubContent below does the same.
		return getParent() != null ? getParent().getActiveTabTitle() : super.getActionDetail();
	}

	@Override
	public String getSubContent() {
		return getParent() != null ? getParent().getActiveTabTitle() : super.getSubContent();
	}

	@Override
	public void setLocked(boolean lockStatus) {
		bLocked = lockStatus;
	}
}
