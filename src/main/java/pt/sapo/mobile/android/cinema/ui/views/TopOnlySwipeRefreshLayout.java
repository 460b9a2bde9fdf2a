/*
 * Lets the pull-to-refresh gesture start only when the fragment's list is at its top. A weak
 * reference holds the fragment, so this layout does not keep it in memory.
 */
package pt.sapo.mobile.android.cinema.ui.views;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

import java.lang.ref.WeakReference;

import pt.sapo.mobile.android.cinema.ui.fragments.views.ListContentFragment;

public class TopOnlySwipeRefreshLayout extends SwipeRefreshLayout {

	private WeakReference<ListContentFragment> mListContentFragmentWeakRef;

	public TopOnlySwipeRefreshLayout(final Context context) {
		super(context);
	}

	public TopOnlySwipeRefreshLayout(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Returns true only while the list can still scroll upwards. With no fragment or no list, it
	 * returns false, so the refresh gesture is always allowed.
	 */
	@Override
	public boolean canChildScrollUp() {
		return mListContentFragmentWeakRef != null && mListContentFragmentWeakRef.get() != null
				&& mListContentFragmentWeakRef.get().getListView() != null ? mListContentFragmentWeakRef.get().getListView()
				.canScrollVertically(-1) : false;
	}

	/**
	 * Keeps the fragment only if it already has a list view; otherwise it clears the reference.
	 */
	public void setListView(final ListContentFragment listContentFragment) {
		if (listContentFragment != null && listContentFragment.getListView() != null) {
			mListContentFragmentWeakRef = new WeakReference<>(listContentFragment);
		} else {
			mListContentFragmentWeakRef = null;
		}
	}
}
