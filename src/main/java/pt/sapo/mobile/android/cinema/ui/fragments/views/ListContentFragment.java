/*
 * A list fragment base class whose parent fragment acts as its controller, supplying the layout,
 * the page limit, the column counts and the click target, and receiving requests for more content.
 * onCreateView inflates the controller's layout and adds a dummy header; when nothing is loaded
 * yet and paging is on, it also adds a ViewSwitcher progress footer. onStart attaches the adapter
 * and, when the limit is positive, an infinite scroll listener. Content arrives through
 * initContent, which merges the items into an ArrayAdapter and then turns the scroll listener on
 * or off through setListParams. setFooterStatus shows the retry view on failure or removes the
 * footer once the last page has arrived. setAdapter must be called before initContent, or
 * initContent throws.
 */
package pt.sapo.mobile.android.cinema.ui.fragments.views;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ViewSwitcher;

import java.io.IOException;
import java.util.List;
import java.util.MissingResourceException;

import pt.sapo.mobile.android.cinema.Category;
import pt.sapo.mobile.android.cinema.R;
import pt.sapo.mobile.android.cinema.Utils;
import pt.sapo.mobile.android.cinema.services.content.ContentRequest;
import pt.sapo.mobile.android.cinema.ui.MainFragmentActivity;
import pt.sapo.mobile.android.cinema.ui.adapters.ListContentAdapter;
import pt.sapo.mobile.android.cinema.ui.fragments.controller.ListContentControllerFragment;
import pt.sapo.mobile.android.cinema.ui.listeners.InfiniteScrollListener;
import pt.sapo.mobile.android.cinema.ui.listeners.ScrollingIndicatorListener;
import pt.sapo.mobile.android.sapokit.common.Log;

/**
 * Represents the Fragment of a ListView. Certain methods must be implemented by any class that extends the Fragment
 * which is part of a {@link pt.sapo.mobile.android.cinema.ui.fragments.controller.ListContentControllerFragment}.
 */
public abstract class ListContentFragment extends ListFragment implements ListContentControllerFragment.ViewFragment {

	/**
	 * Attached to the list in onStart. initContent refuses to run while this is null.
	 */
	private ListAdapter mAdapter;
	/**
	 * Whether a progress footer is believed to be attached. It is set in addProgressFooter and
	 * cleared when setFooterStatus removes the footer.
	 */
	private boolean bHasProgressFooter;
	/**
	 * Stored top offset of the first visible child. It is compared in returnedToContentFragment
	 * and zeroed by resetSelection.
	 */
	private int mPositionTop;
	private int mPosition;
	/**
	 * Null while paging is off, in which case shouldRequestMore does nothing.
	 */
	private ScrollingIndicatorListener mScrollListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v;

		v = inflater.inflate(getController().getViewFragmentLayoutResId(), container, false);

		ListView listView = ListView.class.cast(v);

		// Placeholder header whose height is adjusted by subclasses.
		View dummyView = inflater.inflate(R.layout.content_dummy_header, listView, false);
		// The header and any footer are added here, before onStart sets the adapter, because older
		// ListView versions reject addHeaderView after setAdapter.
		listView.addHeaderView(dummyView);

		// The footer only appears when the adapter is empty and the controller pages. For example,
		// a view recreated with 30 items already loaded gets no footer.
		if (getSize() == 0 && getController().getLimit() > 0) {
			addProgressFooter(listView, inflater);
		}

		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	/**
	 * Child 0 of the switcher is the progress state. The status_refresh view retries by calling
	 * requestContent and switching back to child 0.
	 */
	public void addProgressFooter(final ListView listView, LayoutInflater inflater){
		final ViewSwitcher progressFooter = ( ViewSwitcher ) inflater.inflate(R.layout.feed_list_footer, listView, false);
		
		bHasProgressFooter = true;
		progressFooter.setDisplayedChild(0);
		progressFooter.findViewById(R.id.status_refresh).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestContent();
				progressFooter.setDisplayedChild(0);
			}
		});
		listView.addFooterView(progressFooter);
	}

	@Override
	public void onStart() {
		super.onStart();

		// The adapter created in a subclass's onCreate is attached on every start.
		setListAdapter(mAdapter); //Sets the ListView's adapter

		// Infinite scrolling is only installed when the controller has a positive page limit.
		if (getController().getLimit() > 0) {
			InfiniteScrollListener listener = new InfiniteScrollListener(
					getController());
			setScrollListener(listener);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Reports a change when the current first visible position, the top of the first child, or the
	 * presence of a footer differs from the stored mPosition, mPositionTop and bHasProgressFooter.
	 */
	protected boolean returnedToContentFragment(){
    	
    	ListView listView = getListView();

        int currentPosition = listView.getFirstVisiblePosition();

    	if (currentPosition != mPosition) {
    		return true;
    	}
    	View firstChild = listView.getChildAt(0);
    	if (firstChild != null && firstChild.getTop() != mPositionTop) {
    		return true;
    	}
    	if ((listView.getFooterViewsCount() > 0) != bHasProgressFooter){
    		return true;
    	}
        return false;
    }

	@Override
	public void onPause() {
		super.onPause();
		
		ListView lv = getListView();
		View v = lv.getChildAt(0);
		// Disables the scroll listener, so no page requests fire while the fragment is paused.
		shouldRequestMore(false);
	}

    /**
     * Full-width params of the given height, used by subclasses to size the dummy header.
     */
    protected AbsListView.LayoutParams getDummyViewLayoutParams(int indicatorScrollerHeight) {
        return new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, indicatorScrollerHeight);
    }



    /**
     * Turns the clicked adapter item into arguments for the target fragment. onListItemClick
     * merges the result with the content's extras.
     */
    public abstract Bundle populateArgs(Object item);

	@Override
	public void onStop() {
		super.onStop();

	}
	

	/**
	 * When all content is received, sets footer accordingly
	 */
	@Override
	public void setFooterStatus(final int size, final ContentRequest.RESPONSE_STATUS status, final ContentRequest.REQUEST_TYPE requestType) {
		// Once the view is gone there is no list (getListView would throw), so nothing is
		// updated; the posted runnable checks again when it runs.
		if (getView() == null) {
			return;
		}
		ListView listView = getListView();

		// Posted to the list so the change runs on the UI thread. The runnable rechecks the view,
		// because the fragment may lose its view before the runnable runs.
		listView.post(new Runnable() {
			@Override
			public void run() {
				ListView listView = getView() != null ? getListView() : null;
				if (listView != null) {
					ViewSwitcher footer = ViewSwitcher.class.cast(listView.findViewById(R.id.feed_list_footer_switcher));

					if (footer != null) {
						// A failure switches the footer to child 1.
						if (status == ContentRequest.RESPONSE_STATUS.FAILURE) {
							footer.setDisplayedChild(1);
						} else if (Utils.haveConnection(getActivity()) && (status == ContentRequest.RESPONSE_STATUS.EMPTY || (status == ContentRequest.RESPONSE_STATUS.SUCCESS && size < getLimit()))) {
							removeProgressFooter(listView);
							bHasProgressFooter = false;
						}
					}
				}
			}
		});
	}

	@Override
	@SuppressWarnings("unchecked")
	public void initContent(List items, ContentRequest.REQUEST_METHOD requestMethod, ContentRequest.REQUEST_TYPE requestType) {
		// setAdapter must have been called first.
		if(mAdapter == null){
			throw new MissingResourceException("This ListContent's Adapter is null, you must set it by way of setAdapter(ListAdapter adapter).", getClass().getSimpleName(), ListAdapter.class.getSimpleName());
		}

		// Only ArrayAdapters take items. With any other adapter, the items are ignored and
		// setListParams is not reached.
		if(mAdapter instanceof ArrayAdapter){
			boolean bStartFromScratch = true;
			ArrayAdapter adapter = ArrayAdapter.class.cast(mAdapter);


			// For a request that is not MORE, with both lists non-empty and paging on, the
			// incoming items are scanned for the first one already in the adapter (matched by
			// equals), and only the items before it are kept as new. For example, incoming [C,B,A]
			// against adapter [B,A] keeps [C] and later inserts it at 0. With no overlap, or with
			// paging off, the adapter is cleared and refilled.
			if (requestMethod != ContentRequest.REQUEST_METHOD.MORE) {
				if (!items.isEmpty() && !adapter.isEmpty()) {


					if (getLimit() > 0) {
						for (int position = 0; position < items.size(); ++position) {
							Object item = items.get(position);

							int positionOfFirstMatch = adapter.getPosition(item);

							if (positionOfFirstMatch > -1) {
								bStartFromScratch = false;
								items = items.subList(0, position);
								break;
							}

						}
					}
					if (bStartFromScratch) adapter.clear();

				}
			}
			int addedItems = 0;

			// Duplicates within the batch are also caught here, because each added item becomes
			// visible to getPosition.
			synchronized (mAdapter) {
				for(int position = 0; position < items.size(); ++position) {

					Object item = items.get(position);

					int positionOfFirstMatch = adapter.getPosition(item);

					// Items already present are logged and skipped, and are not counted.
					if (positionOfFirstMatch > -1) {
						StringBuilder sb = new StringBuilder();
						sb.append("Duplicate item at position ") .append(adapter.getPosition(item));

						if (adapter instanceof ListContentAdapter) {
							sb.append("x") .append(ListContentAdapter.class.cast(adapter).getRealCount());
						} else {
							sb.append("x") .append(adapter.getCount());
						}
						sb.append(" for type:") .append(requestMethod.name());

						Log.e("Cinema", sb.toString());
					} else {


						// When merging, each new item is inserted at its index in the trimmed
						// list, so new items keep their order above the existing ones. Otherwise
						// items are appended.
						if (!bStartFromScratch) {
							adapter.insert(item, position);
						} else {
							adapter.add(item);
						}
						addedItems++;

					}
				}
			}

			// When zero items were added, further page requests are turned off.
			setListParams(addedItems, requestMethod, requestType);
		}

	}

	/**
	 * Re-enables paging only when this batch added something. A REFRESH also scrolls back to the
	 * top.
	 */
	protected void setListParams(int addedItems, ContentRequest.REQUEST_METHOD requestMethod, ContentRequest.REQUEST_TYPE requestType) {
		
		this.shouldRequestMore(addedItems > 0);

		if (requestMethod == ContentRequest.REQUEST_METHOD.REFRESH) {
			resetSelection();
		}

	}

	protected void resetSelection(){
		// Zeroes the stored position and selects row 0, which is the dummy header.
		mPositionTop = mPosition = 0;
		getListView().setSelection(0);
	}


	@Override
	public ListContentControllerFragment getController() {
		// The parent fragment must be a ListContentControllerFragment, or the cast throws
		// ClassCastException.
		return ListContentControllerFragment.class.cast(getParentFragment());
	}

	@Override
	public void requestContent() {
		// Asks for the next page only when hasFooter reports a footer. Either way, the listener
		// stays off until setListParams sees added items.
		if (hasFooter()) {
			getController().requestContent(ContentRequest.REQUEST_METHOD.MORE);
		}
		shouldRequestMore(false);
	}

	@Override
	public void notifyError() {
		// Errors are handled like empty results. notifyEmpty does nothing in this class.
		notifyEmpty();
	}

	@Override
	public void notifyEmpty() {
		
	}
	
	@Override
	public void shouldRequestMore(boolean active){
		if(mScrollListener != null){
			Log.e("Cinema", "ScrollListener became active :" + Boolean.toString(active));
			mScrollListener.setActive(active);
		}
	}

	@Override
	public boolean isLoaded() {
		return mAdapter != null &&  !mAdapter.isEmpty();
	}

	public int getLimit() {
		return getController().getLimit();
	}

	@Override
	public int getSize() {
		// Prefers getRealCount for a ListContentAdapter and returns 0 when no adapter is set.
		if (mAdapter != null) {
			if (mAdapter instanceof ListContentAdapter) {
				ListContentAdapter adapter = ListContentAdapter.class.cast(mAdapter);
				return adapter.getRealCount();
			} else {
				return mAdapter.getCount();
			}

		}
		return 0;
	}

	public void clear() {
		assert(mAdapter instanceof ArrayAdapter);
		ArrayAdapter.class.cast(mAdapter).clear();
	}

	public void removeProgressFooter(final ListView listView){
		
		// If the fragment is not added when the runnable runs, it posts itself again on the same
		// list until the fragment is added.
		listView.post(new Runnable() {
			@Override
			public void run() {
				if (isAdded()) {
					ListView listView = getListView();
					if (listView != null) {
						View progressFooter = listView.findViewById(R.id.feed_list_footer_switcher);
						if (progressFooter != null) {
							listView.removeFooterView(progressFooter);
						}
					}
				} else {
					removeProgressFooter(listView);
				}
			}
		});
	}

	public ListAdapter getAdapter() {
		return mAdapter;
	}

	/**
	 * A ListContentAdapter gets the controller's portrait and landscape column counts, so the
	 * parent fragment must already be set when this is called.
	 */
	public void setAdapter(ListAdapter adapter) {
		if(adapter instanceof ListContentAdapter){
			ListContentAdapter listContentAdapter = ListContentAdapter.class.cast(adapter);

			listContentAdapter.setColNums(this.getController().getColNum(), this.getController().getColNumLand());

		}

		mAdapter = adapter;
	}


    @Override
    public void onListItemClick(ListView l, View view, int position, long id) {
        // Header rows report id -1. For rows from an ArrayAdapter, the id is the item's position
        // in the adapter, which is used below to fetch the item.
        if (id == -1) {
            /* Ignore header events */
            return;
        }
        ListContentControllerFragment controller = getController();
        Category.Content content;

        // With no click target configured, clicks are ignored.
        if (controller.getOnClickId() == null) {
            return;
        }

        if (getActivity() == null) return;

        MainFragmentActivity activity = MainFragmentActivity.class.cast(getActivity());

        Bundle bundle = new Bundle();
        try {
            // The content type found by the controller's id supplies the target fragment class and
            // its extras. These exceptions are printed, and the click is dropped.
            content = Category.Content.fromId(controller.getOnClickId());

            bundle.putAll(content.getExtra());
            bundle.putAll(populateArgs(this.getAdapter().getItem((int)id)));

            activity.performFragmentTransaction(this, content.getFragmentClass(), bundle);


        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }


    }

    /**
     * Before the fragment is added this returns true, so requestContent still asks the controller
     * for more.
     */
    protected boolean hasFooter() {
        boolean isAdded = isAdded();
        if (isAdded) {
            ViewSwitcher footer = ViewSwitcher.class.cast(getListView().findViewById(R.id.feed_list_footer_switcher));
            if (footer != null) {
                return true;
            } else {
                return false;
            }
        }
        return true;
    }

	public void setScrollListener(ScrollingIndicatorListener listener) {
		// The lock_header argument, when present, configures the listener. getArguments must be
		// non-null here. A null listener only clears the field and does not detach anything
		// already on the list.
		if (listener != null) {
			String key = getString(R.string.lock_header);

			if (getArguments().containsKey(key)) {
				boolean lockHeader = getArguments().getBoolean(key);
				listener.setLockToHeader(lockHeader);
			}

			getListView().setOnScrollListener(listener);
		}

		mScrollListener = listener;
	}

    public ScrollingIndicatorListener getScrollListener() {
        return mScrollListener;
    }

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		try {
			ListView listView = getListView();

			if (listView != null) {
				View v = listView.getChildAt(0);
				outState.putInt("mPosition", listView.getFirstVisiblePosition());
				outState.putInt("mPositionTop", (v == null) ? 0 : (v.getTop() + v.getPaddingTop()));
				outState.putBoolean("bHasProgressFooter", listView.getFooterViewsCount() > 0);
			}

		} catch ( IllegalStateException e) {
			// If View not added to hierarchy yet then we cant get ListView
		}

	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
	}

	/**
	 * Together with setPosition, feeds the values that returnedToContentFragment compares against.
	 */
	public void setPositionTop(int mPositionTop) {
		this.mPositionTop = mPositionTop;
	}

	public void setPosition(int mPosition) {
		this.mPosition = mPosition;
	}
	
	@Override
	public ListView getListView(){
		ListView list = null;
		try{
			list = super.getListView();
		}catch(IllegalStateException e){
			//To ignore Fragment not loaded into activity exceptions.
		}
		
		return list;
	}
}
