/*
 * Base adapter that can show list items as a grid by packing several items into each row.
 * Subclasses build one item's view in getRealView. When the column count for the current
 * orientation is above one, getView places those views in weighted FrameLayouts inside a
 * horizontal LinearLayout, and getCount reports rows rather than items. The owning fragment and
 * the backing list are held weakly, and the helpers reach resources, controller, arguments and
 * priority through the fragment. Cell clicks are passed to the fragment's onListItemClick with the
 * item's real position.
 */
package pt.sapo.mobile.android.cinema.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.android.volley.Request;

import java.lang.ref.WeakReference;
import java.util.List;

import pt.sapo.mobile.android.cinema.R;
import pt.sapo.mobile.android.cinema.Utils;
import pt.sapo.mobile.android.cinema.ui.fragments.controller.ListContentControllerFragment;
import pt.sapo.mobile.android.cinema.ui.fragments.views.ListContentFragment;

public abstract class ListContentAdapter<T> extends ArrayAdapter {
    /**
     * Column counts for portrait and landscape. Both stay zero until setColNums is called, and at
     * zero getView uses the single-column path.
     */
    private int mColNum;
    private int mColNumLand;
    private WeakReference<ListContentFragment> mListContentFragmentRef;
    /**
     * Held weakly, so getRealCount reports 0 once the list has been collected.
     */
    private WeakReference<List<T>> listRef;


    public ListContentAdapter(Activity activity, int list, List<T> objects,
                              ListContentFragment listContentFragment) {
        super(activity, list, objects);
        mListContentFragmentRef = new WeakReference<ListContentFragment>(listContentFragment);
        listRef = new WeakReference<List<T>>(objects);
    }

    /**
     * These constructors are private and leave the weak references null, so subclasses can only
     * use the public constructor.
     */
    private ListContentAdapter(Context context, int resource) {
        super(context, resource);
    }

    private ListContentAdapter(Context context, int resource, int textViewResourceId) {
        super(context, resource, textViewResourceId);
    }

    private ListContentAdapter(Context context, int resource, Object[] objects) {
        super(context, resource, objects);
    }

    private ListContentAdapter(Context context, int resource, int textViewResourceId, Object[] objects) {
        super(context, resource, textViewResourceId, objects);
    }

    private ListContentAdapter(Context context, int resource, List objects) {
        super(context, resource, objects);
    }

    private ListContentAdapter(Context context, int resource, int textViewResourceId, List objects) {
        super(context, resource, textViewResourceId, objects);
    }

    
    public ListContentFragment getListContentFragment() {
        ListContentFragment listContentFragment = null;
        if(mListContentFragmentRef != null)
            if(mListContentFragmentRef.get() != null)
                listContentFragment = mListContentFragmentRef.get();
        
        return listContentFragment;
    }

    @Override
    @SuppressWarnings("unchecked")
    public T getItem(int position) {
        return (T) super.getItem(position);
    }

    protected Resources getResources() {
        return (getListContentFragment()!= null)?
                getListContentFragment().getResources() : null;
    }

    protected ListContentControllerFragment getController() {
        return (getListContentFragment() != null)?
                getListContentFragment().getController() : null;
    }

    protected Bundle getArguments() {
        return (getListContentFragment() != null)?
                getListContentFragment().getArguments() : null;
    }

    /**
     * Unlike the other helpers, this one does not check whether the fragment is still available.
     */
    protected Activity getActivity() {
        return getListContentFragment().getActivity();
    }

    @SuppressWarnings("NullableProblems")
    protected Request.Priority getPriority() {
        return (getController() != null)?
                getController().getPriority() : null;
    }

    /**
     * Subclasses override this to build the view for one item at its real position.
     */
    protected View getRealView(int position, View convertView, ViewGroup parent) {
        return getView(position, convertView, parent);
    }

    public int getRealCount() {
        return (listRef != null && listRef.get() != null)?
                listRef.get().size() : 0;
    }

    private int getGridCount() {
        boolean isPortrait = Utils.isPortrait(getContext());
        return (isPortrait)? mColNum : mColNumLand;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(getGridCount() > 1) {
            View ret;
            int padding = Utils.dipToPX(10);

            // A row is reused only when it is a LinearLayout holding exactly the current column
            // count. A row built for 3 portrait columns is therefore rebuilt for 2 landscape
            // columns.
            boolean isRecycled = convertView != null &&
                    ((convertView instanceof LinearLayout) && ((LinearLayout) convertView).getChildCount() == getGridCount());

            convertView = (convertView != null && convertView instanceof LinearLayout)? convertView : null;
            if(!isRecycled) {
                ret = new LinearLayout(getContext());
                ret.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                        AbsListView.LayoutParams.MATCH_PARENT));
                // This tag marks the view as a grid row, so the single-column path never passes it
                // to getRealView as a convertView.
                ret.setTag(R.id.key, true);
                ((LinearLayout) ret).setOrientation(LinearLayout.HORIZONTAL);
                ret.setPadding(padding, padding, padding, padding);
            } else {
                ret = convertView;
                if(!isRecycled) {
                    ((LinearLayout) ret).removeAllViews();
                    ((LinearLayout) ret).setWeightSum(getGridCount());
                    ret.setTag(R.id.key, true);
                }

            }

            for(int i = 0; i < getGridCount(); ++i) {
                FrameLayout frameLayout;
                // Maps a row and column to an item index. With 3 columns, row 2, cell 1 is item 7.
                final int realPos = position * getGridCount() + i;
                boolean isFrameRecycled = i < ((LinearLayout) ret).getChildCount()
                        && ((LinearLayout) ret).getChildAt(i) != null &&
                        ((LinearLayout) ret).getChildAt(i) instanceof FrameLayout;
                if(isFrameRecycled) {
                    frameLayout = (FrameLayout) ((LinearLayout) ret).getChildAt(i);
                }else
                    frameLayout = new FrameLayout(getContext());

                if(!isFrameRecycled) {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
                            LinearLayout.LayoutParams.MATCH_PARENT);
                    params.weight = 1;
                    frameLayout.setLayoutParams(params);
                    frameLayout.setPadding(padding, 0, padding, 0);
                }


                // An existing cell view is offered for reuse only when the whole row was recycled.
                View cellConvertView = (isRecycled && frameLayout.getChildCount() > 0)
                        ? frameLayout.getChildAt(0) : null;

                // Cells past the end of the data get no view. With 7 items and 3 columns, row 2
                // holds item 6 and two empty cells.
                View cellView = (realPos < getRealCount())? getRealView(realPos, cellConvertView, parent)
                        : null;

                // New frames and cells with no item are emptied.
                if(!isRecycled || cellView == null)
                    frameLayout.removeAllViews();
                // A frame that already has a child is left alone. That is the case when
                // getRealView returned the recycled cell view, which is already attached.
                if(frameLayout.getChildCount() == 0 && cellView != null) //Uninitialized
                    frameLayout.addView(cellView);

                if(!isRecycled)
                    ((LinearLayout) ret).addView(frameLayout);

                // Each populated cell gets a listener carrying its real position.
                if(cellView != null) cellView.setOnClickListener(
                        (realPos < getRealCount())?
                                new CellOnClickListener(realPos) : null);
            }

            return ret;


        }
        else {
            // On the single-column path, a view tagged as a grid row is dropped so getRealView
            // inflates a fresh item view.
            return getRealView(position,
                    (convertView == null || convertView.getTag(R.id.key) != null)? null : convertView,
                    parent);
        }

    }

    @Override
    public int getCount() {
        // Rounds up so a partly filled last row still counts. For example, 7 items in 3 columns
        // give ceil(2.33) = 3 rows.
        return (int) Math.ceil((float)getRealCount() / getGridCount());
    }

    public void setColNums(int colNum, int colNumLand) {
        mColNum = colNum;
        mColNumLand = colNumLand;
    }


    private class CellOnClickListener implements View.OnClickListener {
        private final int position;

        private CellOnClickListener(int realPos) {
            this.position = realPos;
        }

        @Override
        public void onClick(View v) {
            ListContentFragment listContentFragment = getListContentFragment();
            // The real position is passed as both the position and the id.
            listContentFragment.onListItemClick(listContentFragment.getListView(), v,
                    position, position);
        }

    }

}
