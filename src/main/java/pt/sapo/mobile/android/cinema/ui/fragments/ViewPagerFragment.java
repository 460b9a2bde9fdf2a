/*
 * Hosts a ViewPager of page fragments and coordinates when those pages load their content.
 * Subclasses register each page under its pager position with addReference and drop it with
 * destroyReference or clearReferences. The map holds weak references, so a page may be
 * garbage-collected while its entry stays. The selected index lives in iActiveTab: it is saved as
 * "activeTab", read back in onCreate, onActivityCreated and onViewStateRestored, and pushed into
 * the pager by setViewPager or setActiveTab(int). Pages that are RequestControllerFragments are
 * walked over the stored positions, either to start one pending load after another page finishes
 * or to cancel running requests.
 */
package pt.sapo.mobile.android.cinema.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import pt.sapo.mobile.android.cinema.ui.fragments.controller.RequestControllerFragment;
import pt.sapo.mobile.android.sapokit.common.Log;

/**
 * The raw WeakReference returned by getReference lets the loops below assign it to
 * WeakReference<Child>, although the entries were stored as WeakReference<Fragment>.
 */
@SuppressWarnings("rawtypes")
public abstract class ViewPagerFragment extends Fragment {
	
	/**
	 * Keys are pager positions and values are weak references to the page fragments. An entry
	 * whose referent was collected stays in the map until it is removed, so every reader checks
	 * get() for null.
	 */
	private HashMap<Integer, WeakReference<Fragment>> mPageReferenceMap = new HashMap<Integer, WeakReference<Fragment>>();
    
    /**
     * Defaults to 0, which is the first page, when nothing was restored or set.
     */
    private int iActiveTab;
    private ViewPager mPager;

	

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
        // Bundle.getInt returns 0 when "activeTab" is absent, which happens if the pager was still
        // null when the state was saved.
        if(savedInstanceState != null) {
	    	iActiveTab = savedInstanceState.getInt("activeTab");
        }
    } 
	
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(savedInstanceState != null) {
	    	iActiveTab = savedInstanceState.getInt("activeTab");
        }
    }
    
    @Override
    public void onResume() {
    	super.onResume();
		setActiveTab();
    }
    
    /**
     * Hook called from onResume. Implementations decide how the active tab
     * is restored.
     */
    public void setActiveTab() {}
    
    @Override
    public void onPause() {
    	super.onPause();
    }
    
    @Override
    public void onStop() {
    	super.onStop();
    }
    
    @Override 
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        
        // Without a pager nothing is written, so a restore falls back to tab 0.
        if(getViewPager() != null) {
        	outState.putInt("activeTab", getViewPager().getCurrentItem());
        }
    }
    
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
    	super.onViewStateRestored(savedInstanceState);
    	
        if(savedInstanceState != null) {
	    	iActiveTab = savedInstanceState.getInt("activeTab");
        }
    }
    
    public int getPosition(Fragment fragment) {
    	// WeakReference does not override equals, so the stored referents are compared; a fragment
    	// not stored gives -1.
    	for (Map.Entry<Integer, WeakReference<Fragment>> page : mPageReferenceMap.entrySet()) {
    		if (page.getValue().get() == fragment) {
    			return page.getKey();
    		}
    	}
    	return -1;
	}
    
    protected int getSelectedPosition() {
		return mPager.getCurrentItem();
	}
	
    protected void setCurrentItem(int relPosition) {
    	mPager.setCurrentItem(relPosition);
	}
	
	/**
	 * Needs setViewPager to have run first, because mPager is dereferenced. The result is false if
	 * the current page was never stored, was collected, or does not implement Child.
	 */
	public boolean isMainTabLoaded() {
		boolean loaded = false;
		WeakReference<Fragment> fragRef = mPageReferenceMap.get(mPager.getCurrentItem());
		

		if (fragRef != null && fragRef.get() != null && fragRef.get() instanceof ViewPagerFragment.Child) {
			Child contentFragment = (Child)fragRef.get();
			assert(contentFragment.isActivePage()) : "ListContentControllerFragment tab isn't active";
			loaded = contentFragment.isLoaded();
		}

		return loaded;
	}
    
    protected void addReference(int pos, Fragment fragment) {
    	Log.d("Cinema", "Added fragment"  + pos + " : " + fragment.getClass().getSimpleName());
    	mPageReferenceMap.put(pos, new WeakReference<Fragment>(fragment));
    }
    
    protected void destroyReference(int relPosition) {
    	mPageReferenceMap.remove(relPosition);
    }
    
    protected void clearReferences() {
    	mPageReferenceMap.clear();
    }

    protected WeakReference getReference(int pos) {
    	return mPageReferenceMap.get(pos);
    }
    
    /**
     * Scans keys upward from -1 and returns the first key whose live referent equals
     * contentFragment. For example, with {0: A, 1: B} and B, it tries -1 (absent), then 0 (A),
     * then returns 1. If nothing matches, the scan stops at size, which is 2 here.
     */
    protected int getReferencePosition(Child contentFragment) {
    	int relPosition = -1;
    	
    	while (relPosition < mPageReferenceMap.size() && (mPageReferenceMap.get(relPosition) == null || mPageReferenceMap.get(relPosition).get() == null ||
    			!contentFragment.equals(mPageReferenceMap.get(relPosition).get()))) {
    		relPosition++;
    	};

    	return relPosition;
    }
    
    protected int getReferenceSize () {
    	return mPageReferenceMap.size();
	}

    /**
     * The pager positions pages are stored under; after pages were destroyed they need not run
     * from 0 to getReferenceSize() - 1.
     */
    protected Set<Integer> getReferencePositions() {
    	return mPageReferenceMap.keySet();
	}
	
    public ViewPager getViewPager() {
    	return mPager;
    }
    
    public int getViewPagerMargin() {
    	return mPager.getPageMargin();
    }
    
    public int getActiveTab() {
    	return iActiveTab;
    }

    /**
     * The tab is kept even while no pager is set, so a later setViewPager still applies it.
     */
    public void setActiveTab(int activeTab) {
    	this.iActiveTab = activeTab;
    	if (mPager != null) {
    		mPager.setCurrentItem(activeTab);
    	}
    }

	/**
	 * Selects whatever iActiveTab holds at this moment, such as a tab restored from saved state.
	 */
	public void setViewPager(ViewPager pager) {
		this.mPager = pager;
		pager.setCurrentItem(iActiveTab);
	}
    
	/**
	 * Starts loadContent on every attached page that has no request running, whether or not it is
	 * already loaded. A null from isRunningRequest() counts as no request running.
	 */
	public void forceFetchNew() {
		// Walks every stored position.
		for (int i : getReferencePositions()) {
			WeakReference<Child> fragRef = getReference(i);

			if (fragRef != null) {
				RequestControllerFragment contentFragment = (RequestControllerFragment) fragRef.get();

				if (contentFragment != null && contentFragment.isAdded() && contentFragment.isRunningRequest() == null) {
					Log.e("Cinema", "Notify PageLoaded will LOAD !!!");
					
					contentFragment.loadContent();
				}
			}
		}
	}
	
	/**
	 * Called when activeFragment has finished loading. It starts the next stored page that still
	 * needs content, so pages load one at a time rather than all together.
	 */
	public void notifyPageLoaded(final Child activeFragment) {
		Log.e("Cinema", "Notify PageLoaded called ! Size : " + getReferenceSize());
		
		for (int i : getReferencePositions()) {
			WeakReference<Child> fragRef = getReference(i);

			if (fragRef != null && fragRef.get() != null && fragRef.get() instanceof RequestControllerFragment) {
				RequestControllerFragment contentFragment = (RequestControllerFragment) fragRef.get();
				
				// The page that just finished is skipped, so it cannot trigger itself again.
				if (contentFragment == null || contentFragment.equals(activeFragment)) {
					Log.e("Cinema", "Won't call contentFragment cus : ContentFragment is null");
					continue;
				}
				
				if (contentFragment.isAdded() && contentFragment.isLoaded() == false && contentFragment.isRunningRequest() == null) {
					Log.e("Cinema", "Notify PageLoaded will LOAD !!!");

					contentFragment.loadContent();
					// Only one page is started per notification. That page's own notifyPageLoaded
					// call then moves the chain on to the next one.
					break;
				} else {
					String reason = (!contentFragment.isAdded() ? "ContentFragment is not added" : contentFragment.isLoaded() ? "ContentFragment is already loaded" :
						"ContentFragment is running request");
					Log.e("Cinema", "Won't call contentFragment cus :" + reason);
				}
			} else {
				Log.e("Cinema", "Won't call contentFragment cus : ContentFragment weakRef is null");
			}
		}
	}

	/**
	 * Cancels running requests on every attached page except activeFragment, so only the active
	 * page keeps loading.
	 */
	public void cancelOthers(Child activeFragment) {
		for (int i : getReferencePositions()) {
			WeakReference<Child> fragRef = getReference(i);
			if (fragRef != null && fragRef.get() != null && fragRef.get() instanceof RequestControllerFragment) {
				RequestControllerFragment contentFragment = (RequestControllerFragment) fragRef.get();

				if (contentFragment != null) {
					if (!contentFragment.equals(activeFragment) && contentFragment.isAdded() && contentFragment.isRunningRequest() != null) {
						Log.e("Cinema", "Will cancel request because : isn't active ?!");
						contentFragment.cancelRequest();
					}
				}
			}
		}
	}
	
	/**
	 * Same walk as cancelOthers but with no exception: every attached page with a running request
	 * is cancelled.
	 */
	public void cancelRequests() {
		for (int i : getReferencePositions()) {
			WeakReference<Child> fragRef = getReference(i);
			if (fragRef != null && fragRef.get() != null && fragRef.get() instanceof RequestControllerFragment) {
				RequestControllerFragment contentFragment = (RequestControllerFragment) fragRef.get();

				if (contentFragment != null) {
					if (contentFragment.isAdded() && contentFragment.isRunningRequest() != null) {
						Log.e("Cinema", "Will cancel request because : isn't active ?!");
						contentFragment.cancelRequest();
					}
				}
			}
		}
	}
	
	/**
	 * Implemented by the page fragments hosted here. getParent gives access to the hosting
	 * ViewPagerFragment, and isLoaded is what isMainTabLoaded reports for the current page.
	 */
	public static interface Child {
		
		public boolean isActivePage();

		public int getIndicatorScroll();

		/**
		 * Asks the child fragment to move the indicator background scroll by
		 * the passed value.
		 * 
		 * @param distance the x distance to scroll by
		 */
		public void scrollIndicatorBy(int distance);

		public void scrollIndicatorTo(int progress);

		public void notifyIndicatorScrolled();

		public ViewPagerFragment getParent();
		
		public boolean isLoaded();

		public void becameActive();

		public void becameHidden();
	}
	
}
