// Stand-in: small replacement of the slide-expandable list library, written from the callers.
package com.tjerkw.slideexpandable;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The list the action list builds on: a plain list view.
 */
public class SlideExpandableListView extends ListView {

    /**
     * Unlike the library's list, setAdapter here wraps nothing, so rows don't expand on click.
     */
    public SlideExpandableListView(Context context) {
        super(context);
    }

    public SlideExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlideExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
