/*
 * Abstract base that adds sticky headers to ListContentAdapter; subclasses supply the header view
 * and header id.
 */
package pt.sapo.mobile.android.cinema.ui.adapters;

import android.app.Activity;
import android.view.View;

import com.emilsjolander.components.stickylistheaders.StickyListHeadersAdapter;

import java.util.List;

import pt.sapo.mobile.android.cinema.ui.fragments.views.ListContentFragment;

public abstract class StickyListContentAdapter<T> extends ListContentAdapter<T> implements StickyListHeadersAdapter {

	public StickyListContentAdapter(Activity activity, int textViewResourceId, List<T> objects, ListContentFragment fragment) {
		super(activity, textViewResourceId, objects, fragment);
	}

	/**
	 * Returns null, so a subclass that doesn't override this offers no permanent section view.
	 */
	public View getPermanentSectionView() {
		return null;
	}
	
	public void onClick() {
		
	}

}
