/*
 * Caches child views of a row by resource id and stores itself in the row's tag under
 * R.id.id_holder, so a recycled row can be bound again without repeated lookups. fromTag returns
 * the holder already on the view or creates one, optionally looking up the given ids at once. get
 * fills in any other id lazily, returning the root itself when its own id matches.
 */
package pt.sapo.mobile.android.cinema.ui;

import android.view.View;

import java.util.HashMap;

import pt.sapo.mobile.android.cinema.CinemaApp;
import pt.sapo.mobile.android.cinema.R;

public class GenericViewHolder  {
    private HashMap<Integer, View> holder;
    private View mViewRoot;

    /**
     * Starts with an empty cache; fromTag uses this constructor when no id list is given.
     */
    private GenericViewHolder(View viewRoot) {
        mViewRoot = viewRoot;
        holder = new HashMap<Integer, View>();
    }

    private GenericViewHolder(View viewRoot, Integer ... resId) {
        mViewRoot = viewRoot;
        initResIds(viewRoot, resId);
    }

    private void initResIds(View viewRoot, Integer[] viewIds) {
        holder = new HashMap<Integer, View>(viewIds.length);
        // Each id is unboxed, so a null element in the array would throw here.
        for(int resId: viewIds) {
            View view = viewRoot.findViewById(resId);
            assert view != null :
            "Resource : "+ CinemaApp.getAppResources().getResourceEntryName(resId)+" is null.";
            holder.put(resId, view);
        }
    }

    public  <T extends View> T get(int resId) {
        View view = holder.get(resId);
        if(view == null) {
                // A miss is looked up once and stored. A null result is stored too, so the next
                // call for that id searches again.
                view = (mViewRoot.getId() == resId)?
                        mViewRoot : mViewRoot.findViewById(resId);
                holder.put(resId, view);
        }
        assert view != null;
        return (T) view;
    }

    public static GenericViewHolder fromTag(View viewRoot, Integer ... resId) {
        // An existing holder is returned as is, and ids passed on later calls are not looked up up
        // front; get still finds them on demand.
        GenericViewHolder tag = (GenericViewHolder) viewRoot.getTag(R.id.id_holder);
        if(tag == null) {
            tag = (resId != null)? new GenericViewHolder(viewRoot, resId) :
                    new GenericViewHolder(viewRoot);
            viewRoot.setTag(R.id.id_holder, tag);
        }
        return tag;
    }

    public static GenericViewHolder fromTag(View viewRoot) {
        // The null reaches fromTag as a null array, which selects the empty-cache constructor.
        return fromTag(viewRoot, null);
    }

}
