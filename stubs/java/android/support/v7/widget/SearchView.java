// Stand-in: small replacement of the support library's search view, written from the callers.
package android.support.v7.widget;

import android.content.Context;

/**
 * The support search view: the framework search view, with its query hint and its
 * {@code OnQueryTextListener}.
 */
public class SearchView extends android.widget.SearchView {

    /**
     * Support SearchView also has AttributeSet constructors; layouts cannot inflate this stub.
     */
    public SearchView(Context context) {
        super(context);
    }
}
