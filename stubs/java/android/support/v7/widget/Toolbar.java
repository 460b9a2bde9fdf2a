// Stand-in: small replacement of the support library's toolbar, written from the callers.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The support toolbar: the framework toolbar (title, logo, navigation button, menu).
 */
public class Toolbar extends android.widget.Toolbar {

    public Toolbar(Context context) {
        super(context);
    }

    public Toolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Toolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
